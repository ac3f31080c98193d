// Stand-in for the Weibo SDK 4.x WbSdk: keeps the app's AuthInfo and finds the installed Weibo app.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static final String[] WEIBO_PACKAGES = {"com.sina.weibo", "com.sina.weibolite"};
    private static AuthInfo sAuthInfo;

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    public static AuthInfo getAuthInfo() {
        return sAuthInfo;
    }

    /** The package of the installed Weibo app (full or lite), null when there is none. */
    public static String getWeiboPackage(Context context) {
        for (String name : WEIBO_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return name;
            } catch (Exception e) {
                // not installed
            }
        }
        return null;
    }
}
