// Stand-in for the Weibo SDK 4.x WbShareHandler: hands a message to the Weibo app and reads its answer.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * The message goes to the Weibo app as ACTION_SHARE (its package set, the message and AuthInfo
 * extras) for result REQUEST_CODE_SHARE. Weibo answers with EXTRA_ERR_CODE: ERR_OK, ERR_CANCEL or
 * ERR_FAIL. An intent without that extra is not a share answer and is ignored.
 */
public class WbShareHandler {
    private static final String TAG = "WbShareHandler";
    public static final int REQUEST_CODE_SHARE = 32974;
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    private final Activity mActivity;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        return WbSdk.getAuthInfo() != null;
    }

    /**
     * Only the Weibo app can take the share here, whatever clientOnly says. With no Weibo app
     * installed nothing is sent (the share callback only comes with an answer).
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        String weiboPackage = WbSdk.getWeiboPackage(mActivity);
        if (weiboPackage == null) {
            Log.w(TAG, "shareMessage(): Weibo is not installed");
            return;
        }
        Bundle bundle = new Bundle();
        message.toBundle(bundle);
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(weiboPackage);
        intent.putExtras(bundle);
        WbSdk.getAuthInfo().putExtras(intent);
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_SHARE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "shareMessage(): ", e);
        }
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || !data.hasExtra(EXTRA_ERR_CODE)) {
            return;
        }
        switch (data.getIntExtra(EXTRA_ERR_CODE, ERR_FAIL)) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
