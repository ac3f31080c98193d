/*
 * A static bridge between Java callers and a native library, with most native calls wrapped in
 * public static methods. Each wrapper checks sHasLoadedSoFiles first. While the flag is false, the
 * wrapper returns at once, or returns false or an empty string, without touching native code. Once
 * the flag is set, the wrappers forward to the native method and swallow linking errors, or in
 * some cases any Throwable. Several native methods are public and can be called directly,
 * bypassing both the flag and the error handling. Text shown to the player either reaches the
 * native side as a Lua statement through CallLuaString, or is built by GetS from an indexed
 * template with numbered placeholders.
 */
package org.syvirex.lib;

import android.content.Context;

import java.util.regex.Matcher;

public class CommonNatives {
	/**
	 * Nothing here sets this flag, so it must be switched to true from outside once the native
	 * library is available; until then no guarded wrapper calls native code.
	 */
	public static boolean sHasLoadedSoFiles = false;
	/**
	 * Catching Throwable covers both a missing native symbol and any exception raised while the
	 * native call runs; either one is only printed.
	 */
	public static void OnImagePickedCatch(final int nKeyCode) {
		if (!sHasLoadedSoFiles) return;
		try {
			OnImagePicked(nKeyCode);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void OnStatisticsAdEventCatch(String event, int cp) {
		if (!sHasLoadedSoFiles) return;
		try {
			OnStatisticsAdEvent(event, cp);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both an unloaded library and a failed call return false, so callers cannot tell an unknown
	 * age from an age of 13 or under.
	 */
	public static boolean IsPlayerAgeMoreThen13() {
		if (!sHasLoadedSoFiles) return false;
		try {
			return nativeIsPlayerOlderThan13();
		} catch (Throwable e) {
			return false;
		}
	}

	public static void ShowGameTips(int nTip) {
		if (!sHasLoadedSoFiles) return;
		// Only the tip number goes into the code, and the lookup is left to the Lua side; for
		// example, nTip 7 sends ShowGameTips(GetS(7),3);.
		CallLuaString("ShowGameTips(GetS(" + nTip + "),3);");
	}

	public static void ShowGameTips(String sTips) {
		if (!sHasLoadedSoFiles) return;
		// Escape the text so it stays inside the Lua string literal
		String sEscaped = sTips == null ? null : sTips.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are doubled before quotes are escaped, so the backslash added in front of a
		// quote is not doubled again; for example, a"b becomes a\"b inside the literal.
		CallLuaString("ShowGameTips(\"" + sEscaped + "\",3);");
	}

	/**
	 * Unlike the other wrappers, this one does not check sHasLoadedSoFiles; if the library is
	 * absent, the link error is caught and printed.
	 */
	public static void CallLuaString(String sCode) {
		try {
			nativeCallLuaString(sCode);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static String GetS(int nIndex, Object... args) {
		if (!sHasLoadedSoFiles) return "";
		try {
			String sText = GetStringDef(nIndex);
			for (int i = 0; i < args.length; i++) {
				sText = sText.replaceFirst("@" + (i + 1), Matcher.quoteReplacement(args[i].toString()));
			}
			return sText;
		} catch (UnsatisfiedLinkError e) {
			return "";
		}
	}

	/**
	 * Calling any of these natives before the library is loaded throws UnsatisfiedLinkError,
	 * because nothing guards them.
	 */
	private static native void OnStatisticsAdEvent(String event,int cp);
	public static native boolean GetServerCanshowAD(int status);
	public static native void OnImagePicked(int nKeyCode);
	public static native void OnWatchAD(int status);
	public static native void OnSetGameData(final String pszKey, int nValue);
	public static native int ReqSdkAdBrowser(int active);
	public static native void OnNetworkChanged(int status);
	@Deprecated
	public static native void OnCameraQRScanned(int status, String result);
	public static native void OnNewIntent(String value);
	public static native void ShowARCameraHelp();
	public static native void SkipARCamera();
	public static native void CloseARStore();
	public static native void nativeCallLuaString(String sCode);
	public static native boolean nativeIsPlayerOlderThan13();
	public static native String GetShareParams(int status);
	private static native String GetStringDef(int nIndex);
	@Deprecated
	public static native void CallLuaFunction(String funName, String args, Object... values);

	private static native boolean nativeMatchPackage(String packageName);
	/**
	 * Returns false both when the library is not loaded and when the native symbol is missing.
	 */
	public static boolean matchPackage(String packageName) {
		if (!sHasLoadedSoFiles) return false;
		try {
			boolean match = nativeMatchPackage(packageName);
			return match;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}

	private static native boolean nativeVerifyPackage(Context context);
	public static boolean verifyPackage(Context context) {
		if (!sHasLoadedSoFiles) return false;
		try {
			boolean verified = nativeVerifyPackage(context);
			return verified;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}

	private static native void nativeSaveDeviceModel(String model);
	public static void saveDeviceModel(String model) {
		if (!sHasLoadedSoFiles) return;
	}

    private static native void nativeOnSetSkeletonPoint(float[] poses);
	/**
	 * A link error is dropped silently here, and other throwables propagate to the caller.
	 */
	public static void onSetSkeletonPoint(float[] poses) {
		if (!sHasLoadedSoFiles) return;
		try {
			nativeOnSetSkeletonPoint(poses);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	private static native void nativeOnSetSkeletonPointFromBodyAR(float[] poses, float[] pos, int[] bodies, long timestamp);
	public static void onSetSkeletonPointFromBodyAR(float[] poses, float[] pos, int[] bodies, long timestamp) {
		if (!sHasLoadedSoFiles) return;
		try {
			nativeOnSetSkeletonPointFromBodyAR(poses, pos, bodies, timestamp);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	private static native void nativeOnSetSkeletonPointFromWorldBodyAR(float[] poses, float[] pos, int[] bodies, long timestamp, float[] heights, float[] measure);
	public static void onSetSkeletonPointFromWorldBodyAR(float[] poses, float[] pos, int[] bodies, long timestamp, float[] heights, float[] measure) {
		if (!sHasLoadedSoFiles) return;
		try {
			// If either heights or measure is null, the call falls back to the body-AR native, and
			// the array that was not null is dropped.
			if(heights == null || measure == null) {
				nativeOnSetSkeletonPointFromBodyAR(poses, pos, bodies, timestamp);
			}
			else {
				nativeOnSetSkeletonPointFromWorldBodyAR(poses, pos, bodies, timestamp, heights, measure);
			}
		}
		catch (UnsatisfiedLinkError e) {
		}
	}

	private static native void nativeChkRoomTick();
	public static void chkRoomTick() {
		if (!sHasLoadedSoFiles) return;
		try {
			nativeChkRoomTick();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	private static native void nativeOnARChooseKeyFrameFile(String path);
	public static void onARChooseKeyFrameFile(String path) {
		if (!sHasLoadedSoFiles) return;
		try {
			nativeOnARChooseKeyFrameFile(path);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	private static native void nativeOnSetARReadTPose();
	public static void onSetARReadTPose() {
		if (!sHasLoadedSoFiles) return;
		try {
			nativeOnSetARReadTPose();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	private static native String nativeGetUrlAuth();
	/**
	 * Returns an empty string when the library is unloaded or unlinked, so callers should treat
	 * empty as unavailable.
	 */
	public static String getUrlAuth() {
		if (!sHasLoadedSoFiles) return "";
		try {
			return nativeGetUrlAuth();
		} catch (UnsatisfiedLinkError e) {
			return "";
		}
	}
}
