// Stand-in for the old WeChat SDK's BaseResp: WeChat's answer, read from the intent's extras.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    /** 0 sent, -2 cancelled by the user, -3 failed. */
    public int errCode;
    public String errStr;
    public String transaction;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(EXTRA_ERR_CODE);
        errStr = bundle.getString(EXTRA_ERR_STR);
        transaction = bundle.getString(EXTRA_TRANSACTION);
    }
}
