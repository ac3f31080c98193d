// Stand-in for the old WeChat SDK's IWXAPI: registers the app, sends requests to WeChat and reads its answers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** True when the WeChat app is installed. */
    boolean isWXAppSupportAPI();

    /** Hands the request to the WeChat app; false when it is not installed. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that started the entry activity; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
