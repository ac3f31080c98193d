// Stand-in for the Weibo SDK 4.x AuthInfo: the app key, redirect URL and scope sent with each request.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.Intent;

public class AuthInfo {
    public static final String EXTRA_APP_KEY = "_weibo_app_key";
    public static final String EXTRA_REDIRECT_URL = "_weibo_redirect_url";
    public static final String EXTRA_SCOPE = "_weibo_scope";
    public static final String EXTRA_CALLER = "_weibo_caller_package";

    private final String mPackageName;
    private final String mAppKey;
    private final String mRedirectUrl;
    private final String mScope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mPackageName = context.getPackageName();
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }

    public void putExtras(Intent intent) {
        intent.putExtra(EXTRA_APP_KEY, mAppKey);
        intent.putExtra(EXTRA_REDIRECT_URL, mRedirectUrl);
        intent.putExtra(EXTRA_SCOPE, mScope);
        intent.putExtra(EXTRA_CALLER, mPackageName);
    }
}
