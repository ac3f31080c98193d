// Stand-in for the old WeChat SDK's WXAPIFactory: makes the IWXAPI that talks to the WeChat app by intent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * A request goes to the WeChat app as ACTION_SEND_REQ (package com.tencent.mm, the request as
 * extras, plus EXTRA_APP_ID and EXTRA_CALLER). WeChat answers by starting
 * &lt;caller package&gt;.wxapi.WXEntryActivity with the BaseResp extras.
 */
public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.openapi.action.SEND_REQ";
    public static final String EXTRA_APP_ID = "_wxapi_app_id";
    public static final String EXTRA_CALLER = "_wxapi_caller_package";

    /**
     * checkSignature is ignored here; the WeChat SDK can verify WeChat's signing certificate
     * before talking to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }

    private static class WXApiImpl implements IWXAPI {
        private static final String TAG = "WXApiImpl";
        private final Context mContext;
        private String mAppId;

        WXApiImpl(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            try {
                mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppSupportAPI()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            Intent intent = new Intent(ACTION_SEND_REQ);
            intent.setPackage(WECHAT_PACKAGE);
            intent.putExtras(bundle);
            intent.putExtra(EXTRA_APP_ID, mAppId);
            intent.putExtra(EXTRA_CALLER, mContext.getPackageName());
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "sendReq(): ", e);
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
                return false;
            }
            // Every answer becomes a SendMessageToWX.Resp here, while the SDK picks the response
            // type from the intent.
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }
}
