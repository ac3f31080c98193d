package org.syvirex.minishare;

/**
 * App ids of the share platforms. The values are placeholders; every api id uses the same ones.
 */
public class ShareConfig {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";

    public static String APPID_WECHAT = WECHAT_APP_ID;

    public static void setAppidWechat(int apiId) {
        APPID_WECHAT = WECHAT_APP_ID;
    }

    public static String getWeiboAppKey(int apiId) {
        return WEIBO_APP_KEY;
    }

    public static String getWeiboAppSecret(int apiId) {
        return WEIBO_APP_SECRET;
    }
}
