// Stand-in for the QQ open SDK's Tencent: shareToQQ hands the bundle to the QQ (or TIM) app and reads its answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The share goes to the QQ app as ACTION_SHARE_TO_QQ (its package set, the bundle as extras, plus
 * EXTRA_APP_ID and EXTRA_CALLER) for result REQUEST_QQ_SHARE. QQ answers RESULT_OK with
 * EXTRA_ERROR_CODE 0 (and EXTRA_RESPONSE) for a share, or a non-zero code with EXTRA_ERROR_MSG and
 * EXTRA_ERROR_DETAIL for a failure; any other result is a cancel.
 */
public class Tencent {
    private static final String TAG = "Tencent";

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
    public static final String EXTRA_APP_ID = "tauth_app_id";
    public static final String EXTRA_CALLER = "tauth_caller_package";
    public static final String EXTRA_ERROR_CODE = "tauth_error_code";
    public static final String EXTRA_ERROR_MSG = "tauth_error_msg";
    public static final String EXTRA_ERROR_DETAIL = "tauth_error_detail";
    public static final String EXTRA_RESPONSE = "tauth_response";

    /** Reported to onError when no QQ app takes the share. */
    public static final int ERROR_NOT_INSTALLED = -6;

    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim"};

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String qqPackage = null;
        for (String name : QQ_PACKAGES) {
            try {
                activity.getPackageManager().getPackageInfo(name, 0);
                qqPackage = name;
                break;
            } catch (Exception e) {
                // not installed
            }
        }
        if (qqPackage == null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ", null));
            return;
        }
        Intent intent = new Intent(ACTION_SHARE_TO_QQ);
        intent.setPackage(qqPackage);
        intent.putExtras(params);
        intent.putExtra(EXTRA_APP_ID, mAppId);
        intent.putExtra(EXTRA_CALLER, activity.getPackageName());
        Log.d(TAG, "shareToQQ(): " + qqPackage + " " + params);
        try {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ", e.getMessage()));
        }
    }

    /**
     * Returns false when the result is not a QQ share answer.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(EXTRA_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(EXTRA_ERROR_MSG), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else {
            listener.onComplete(data.getStringExtra(EXTRA_RESPONSE));
        }
        return true;
    }
}
