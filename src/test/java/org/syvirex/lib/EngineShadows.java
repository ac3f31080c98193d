package org.syvirex.lib;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test shadow of the native engine (libAppPlayJNI is not here): records what reaches it as
 * "name(arg, …)". The package licence check keeps refusing.
 */
public class EngineShadows {
    public static final List<String> calls = new ArrayList<>();

    static void record(String name, Object... args) {
        String call = name + "(" + Arrays.deepToString(args).replaceAll("^\\[|\\]$", "") + ")";
        synchronized (calls) {
            calls.add(call);
        }
    }

    /** The recorded calls, then forgets them. */
    public static List<String> take() {
        synchronized (calls) {
            List<String> taken = new ArrayList<>(calls);
            calls.clear();
            return taken;
        }
    }

    /** Ends a test that ran the game: the engine unloaded, its calls forgotten, the game activities finished and let go. */
    public static void closeGame() {
        CommonNatives.sHasLoadedSoFiles = false;
        take();
        ActivityUtils.finishAll();
        GameBaseActivity.sBaseActivity = null;
        AppPlayBaseActivity.sTheActivity = null;
    }

    @Implements(CommonNatives.class)
    public static class Common {
        @Implementation protected static void nativeCallLuaString(String code) { record("CallLuaString", code); }
        @Implementation protected static void OnImagePicked(int code) { record("OnImagePicked", code); }
        @Implementation protected static void OnWatchAD(int status) { record("OnWatchAD", status); }
        @Implementation protected static void OnNetworkChanged(int status) { record("OnNetworkChanged", status); }
        @Implementation protected static void OnStatisticsAdEvent(String event, int cp) { record("OnStatisticsAdEvent", event, cp); }
        @Implementation protected static int ReqSdkAdBrowser(int active) { record("ReqSdkAdBrowser", active); return 0; }
        @Implementation protected static void OnSetGameData(String key, int value) { record("OnSetGameData", key, value); }
        @Implementation protected static void OnNewIntent(String value) { record("OnNewIntent", value); }
        @Implementation protected static void nativeChkRoomTick() { record("chkRoomTick"); }
        @Implementation protected static void nativeOnARChooseKeyFrameFile(String path) { record("onARChooseKeyFrameFile", path); }
        @Implementation protected static String GetStringDef(int index) { return "S" + index + "[@1|@2]"; }
        @Implementation protected static String GetShareParams(int status) { record("GetShareParams", status); return "P" + status; }
        @Implementation protected static boolean GetServerCanshowAD(int status) { record("GetServerCanshowAD", status); return true; }
        @Implementation protected static void ShowARCameraHelp() { record("ShowARCameraHelp"); }
        @Implementation protected static void SkipARCamera() { record("SkipARCamera"); }
        @Implementation protected static void CloseARStore() { record("CloseARStore"); }
        @Implementation protected static void OnCameraQRScanned(int status, String result) { record("OnCameraQRScanned", status, result); }
        @Implementation protected static void nativeOnSetSkeletonPointFromBodyAR(float[] poses, float[] pos, int[] bodies, long timestamp) {
            record("onSetSkeletonPointFromBodyAR", poses, pos, bodies, timestamp);
        }
        @Implementation protected static void nativeOnSetSkeletonPointFromWorldBodyAR(float[] poses, float[] pos, int[] bodies, long timestamp,
                float[] heights, float[] measure) {
            record("onSetSkeletonPointFromWorldBodyAR", poses, pos, bodies, timestamp, heights, measure);
        }
        @Implementation protected static boolean nativeMatchPackage(String packageName) { record("matchPackage", packageName); return false; }
        @Implementation protected static boolean nativeVerifyPackage(Context context) { return false; }
    }

    @Implements(AppPlayNatives.class)
    public static class App {
        @Implementation protected static void nativeGetIps(String domain, String ips) { record("nativeGetIps", domain, ips); }
        @Implementation protected static void showUpdateFrame(String text, int kind, int version, int force) {
            record("showUpdateFrame", text, kind, version, force);
        }
    }
}
