// Stand-in for the old WeChat SDK's IWXAPIEventHandler: receives what WeChat sends back.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
