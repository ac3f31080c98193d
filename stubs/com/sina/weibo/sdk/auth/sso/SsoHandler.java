// Stand-in for the Weibo SDK 4.x SsoHandler: asks the Weibo app to authorize and reads its answer.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * The request goes to the Weibo app as ACTION_AUTH (its package set, the AuthInfo extras) for
 * result REQUEST_CODE_SSO_AUTH. Weibo answers RESULT_OK with the token extras (uid, access_token,
 * expires_in) or with EXTRA_ERROR and EXTRA_ERROR_DESCRIPTION; any other result is a cancel.
 */
public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    public static final String ACTION_AUTH = "com.sina.weibo.sdk.action.AUTH";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_ERROR_DESCRIPTION = "error_description";

    private final Activity mActivity;
    private WbAuthListener mAuthListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorizeClientSso(WbAuthListener listener) {
        mAuthListener = listener;
        String weiboPackage = WbSdk.getWeiboPackage(mActivity);
        if (weiboPackage == null) {
            listener.onFailure(new WbConnectErrorMessage("not_installed", "未安装微博"));
            return;
        }
        Intent intent = new Intent(ACTION_AUTH);
        intent.setPackage(weiboPackage);
        WbSdk.getAuthInfo().putExtras(intent);
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
        } catch (ActivityNotFoundException e) {
            listener.onFailure(new WbConnectErrorMessage("not_installed", "未安装微博"));
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mAuthListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mAuthListener.cancel();
        } else if (data.hasExtra(EXTRA_ERROR)) {
            mAuthListener.onFailure(new WbConnectErrorMessage(data.getStringExtra(EXTRA_ERROR),
                    data.getStringExtra(EXTRA_ERROR_DESCRIPTION)));
        } else {
            mAuthListener.onSuccess(Oauth2AccessToken.parseAccessToken(data.getExtras()));
        }
    }
}
