package com.zentelio.miniworld.huawei.wxapi;

import org.syvirex.minishare.BaseWXEntryActivity;
import org.syvirex.minishare.ShareConfig;

/**
 * WeChat answers a share by starting <package>.wxapi.WXEntryActivity.
 */
public class WXEntryActivity extends BaseWXEntryActivity {

	@Override
	protected String getAppId() {
		return ShareConfig.APPID_WECHAT;
	}
}
