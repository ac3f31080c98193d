/*
 * Receives a WeChat SDK response intent, reports the outcome to a shared IUiListener and closes at
 * once. onCreate builds an IWXAPI with the subclass's getAppId and passes the intent to
 * handleIntent, which dispatches to onReq or onResp. onResp's parseResult then maps the error code
 * to the listener: 0 to onComplete, -2 to onCancel, -3 to onError.
 */
package org.syvirex.minishare;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public abstract class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {


    private static final String TAG = "appplay.lib";
    /**
     * Static and shared by every instance, so it must be set before the share starts; while it is
     * null, results are only logged.
     */
    private static IUiListener iUiListener;
    private static final String TEXT = "WXEntryActivity.java";


    public static void setiUiListener(IUiListener iUiListener) {
        BaseWXEntryActivity.iUiListener = iUiListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXAPIFactory.createWXAPI(this, this.getAppId(), false);


        api.handleIntent(getIntent(), this);

        // Finishes right after handling the intent, so the activity shows no UI of its own.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, TEXT+"onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, TEXT+"onResp");


        parseResult(baseResp);

    }

    protected abstract String getAppId();

    private void parseResult(BaseResp resp) {
        switch (resp.errCode) {
            case 0: // ERR_OK
                Log.d(TAG, TEXT+"parse resp: success");

                if (iUiListener != null) {
                    Log.d(TAG, "parseResult(): ERR_OK");

                    iUiListener.onComplete(resp);
                }
                break;
            case -2: // ERR_USER_CANCEL
                Log.d(TAG, TEXT+"parse resp: cancel");

                if (iUiListener != null) {
                    Log.d(TAG, "parseResult(): ERR_USER_CANCEL");

                    iUiListener.onCancel();
                }
                break;
            case -3: // ERR_SENT_FAILED
                Log.d(TAG, TEXT+"parse resp: fail: errCode" + resp.errCode + ", errStr" + resp.errStr);
                if (iUiListener != null) {
                    Log.d(TAG, "parseResult(): ERR_SENT_FAILED");

                    // errStr fills both the message and the detail of the UiError.
                    iUiListener.onError(new UiError(resp.errCode, resp.errStr, resp.errStr));
                }
                break;
            // Any other code is dropped, and the listener hears nothing.
            default:
                break;
        }
    }
}
