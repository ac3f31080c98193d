package org.syvirex.minishare;

import android.content.Intent;

/**
 * Share entry point. The platform codes below are also used as Message.what in AbsMiniShare.
 */
public interface IMiniShare extends OnMiniShareCallback {

    /**
     * AbsMiniShare also uses what 0 and 1 as handler commands (open chooser, Lua call), the same
     * values as SELECTION and MINI_FRIENDS.
     */
    int SELECTION = 0;
    @Deprecated
    int MINI_FRIENDS = 1;
    int WECHAT = 2;
    int MOMENTS = 3;
    int QQ = 4;
    int QZONE = 5;
    int WEIBO = 6;
    int UNKNOWN = -1;

    /**
     * Carried in Message.arg1 and passed on to doShareToPlatform as shareType.
     */
    int SHARE_TYPE_AUTO = 0;
    int SHARE_TYPE_IMAGE_AND_URL = 1;
    int SHARE_TYPE_IMAGE = 2;
    int SHARE_TYPE_URL = 3;

    String ICON_URL_DEFAULT = "https://share.example/icon/share/logo.png";
    int REQUEST_CODE_TWITTER_SHARE = 46290510;

    IMiniShare setFromGameClient(boolean fromGameClient);

    /**
     * 分享到指定渠道
     *
     * @param platformName 渠道名称
     * @param imgPath      分享icon
     * @param url          分享链接
     * @param title        分享标题
     * @param content      分享内容
     */
    IMiniShare StartOnlineShare(String platformName, String imgPath, String url, String title, String content);

    /**
     * 分享到指定渠道
     *
     * @param platformName 渠道名称
     * @param imgPath      分享icon
     * @param url          分享链接
     * @param title        分享标题
     * @param content      分享内容
     * @param shareType    分享类型
     */
    IMiniShare StartOnlineShare(String platformName, String imgPath, String url, String title, String content, int shareType);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
