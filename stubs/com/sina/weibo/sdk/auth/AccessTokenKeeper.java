// Stand-in for the Weibo SDK 4.x AccessTokenKeeper: saves the token in the app's preferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    /**
     * A null token throws here, where the Weibo SDK's keeper returns without writing.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(Oauth2AccessToken.KEY_UID, token.getUid());
        editor.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, token.getToken());
        editor.putLong(Oauth2AccessToken.KEY_EXPIRES_IN, token.getExpiresTime());
        editor.apply();
    }
}
