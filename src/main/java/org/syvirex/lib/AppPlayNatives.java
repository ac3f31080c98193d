package org.syvirex.lib;

/**
 * The engine's other entry points, implemented in libAppPlayJNI.
 */
public class AppPlayNatives {
	public static native void nativeGetIps(String domain, String ips);

	public static native void showUpdateFrame(String text, int kind, int version, int force);
}
