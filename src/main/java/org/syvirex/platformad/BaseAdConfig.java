/*
 * Integer codes shared across the ad layer: platform source IDs, result codes, ad categories and
 * position IDs, plus a mapping from position to category. Values overlap between groups, so a code
 * means something only within its own group. For example, 1001 is both UC_ALI and PLAYAD_SUCCESS,
 * and 1 is both VIDEO_AD_TYPE and REQ_SUCCESS.
 */
package org.syvirex.platformad;

public final class BaseAdConfig {
    /**
     * Platform source IDs; AdSdk acts only on HUAWEI_PPS_PHONE.
     */
    public static final int UC_ALI = 1001;
    public static final int BAIDU_LANMEI = 1009;

    public static final int BAIDU_UNIPLAY = 1006;
    public static final int BLOCKARK_ADMOB = 1015;
    public static final int BLOCKARK_AVIDLY = 1007;
    public static final int BLOCKARK_FB = 1014;
    public static final int BLOCKARK_YOMOB = 1003;
    public static final int GDT_YYB = 1021;

    public static final int HUAWEI_PPS_PHONE = 1023;

    public static final int JINLI_AD = 1005;
    public static final int JINLI_LEDOU = 1019;
    public static final int MEIZU_LEDOU = 1022;
    public static final int MINI_ALI = 1011;
    public static final int MINI_LANMEI = 1008;
    public static final int MINI_LEDOU = 1018;
    public static final int MI_KSC = 1012;
    public static final int MI_MIMOAD = 1020;
    public static final int OPPO_AD = 1004;
    public static final int QIHOO_AD = 1013;
    public static final int T4399_UNION = 1017;
    public static final int VIVO_AD = 1010;
    public static final int YYB_AD = 1016;

    /**
     * AdSdk.ShowAd returns PARAMETER_ERROR when the source is not handled.
     */
    public static final int PARAMETER_ERROR = 0;
    /**
     * PpsPhoneVideoAd passes PLAYAD_SUCCESS to native code when a reward is granted; FAILED and
     * UNPREPARED are not sent by the code shown.
     */
    public static final int PLAYAD_SUCCESS = 1001;
    public static final int PLAYAD_FAILED = 1002;
    public static final int PLAYAD_UNPREPARED = 1003;

    /**
     * Categories returned by GetLoadAdMessageType; UNKNOWN_AD_TYPE marks a position it does not
     * list.
     */
    public static final int UNKNOWN_AD_TYPE = -1;
    public static final int VIDEO_AD_TYPE = 1;
    public static final int INTERSTITIAL_AD_TYPE = 2;
    public static final int NATIVEAD_AD_TYPE = 3;
    public static final int WEBVIEW_AD = 20;
    /**
     * Video position IDs. VIDEOAD_DEFAULT and VIDEOAD_LOOP are both 0, so either name selects the
     * same position.
     */
    public static final int VIDEOAD_DEFAULT = 0;
    public static final int VIDEOAD_EXCHANGE_GOODS = 4;
    public static final int VIDEOAD_DEATH_CONTINUE = 2;
    public static final int VIDEOAD_FRUIT_CD_REFRESH = 5;
    public static final int VIDEOAD_INTO_ROOM_FAILED = 6;
    public static final int VIDEOAD_KIKC_OUT = 8;
    public static final int VIDEOAD_LOOP = 0;
    public static final int VIDEOAD_REPLACE_SHARE = 7;
    public static final int VIDEOAD_UPDATE_REFRESH = 3;
    public static final int VIDEOAD_WELFARE_FRAME = 9;
    public static final int VIDEOAD_START_GAMEBTN = 21;
    public static final int VIDEOAD_START_GAME_POPUP = 22;
    public static final int VIDEOAD_ONLINE_HALL_POPUP = 23;
    public static final int VIDEOAD_MINI_WORKSHOP_POPUP = 24;
    public static final int VIDEOAD_MINI_COUPON_STORE = 26;
    /**
     * PpsPhoneVideoAd.ShowAd returns these: REQ_SUCCESS after show, REQ_FAILED otherwise.
     */
    public static final int REQ_SUCCESS = 1;
    public static final int REQ_FAILED = 2;
    /**
     * Positions in the hundreds still map to VIDEO_AD_TYPE.
     */
    public static final int VIDEOAD_DEVELOPER_STORE = 101;
    public static final int VIDEOAD_TRIGGER = 102;
    public static final int VIDEOAD_DEVELOPER_PASS = 103;
    /**
     * Interstitial positions are 10 to 12; native is 15.
     */
    public static final int INTERAD_ACTIVITY_FRAME = 10;
    public static final int INTERAD_DOWN_MAP = 12;
    public static final int INTERAD_WELFARE_FRAME = 11;
    public static final int INTERAD_NATIVE = 15;

    /**
     * Groups position IDs into categories through fall-through cases. For example, 11 gives
     * INTERSTITIAL_AD_TYPE (2), 15 gives NATIVEAD_AD_TYPE (3), and 20 (WEBVIEW_AD) gives
     * VIDEO_AD_TYPE (1). Unlisted values such as VIDEOAD_EXCHANGE_GOODS (4) or 1 give
     * UNKNOWN_AD_TYPE (-1). It is package-private, so only this package can call it.
     */
    static int GetLoadAdMessageType(int adId) {
        switch (adId) {
            case BaseAdConfig.INTERAD_ACTIVITY_FRAME:
            case BaseAdConfig.INTERAD_WELFARE_FRAME:
            case BaseAdConfig.INTERAD_DOWN_MAP:
                return BaseAdConfig.INTERSTITIAL_AD_TYPE;
            case BaseAdConfig.INTERAD_NATIVE:
                return BaseAdConfig.NATIVEAD_AD_TYPE;
            // Only VIDEOAD_LOOP is listed because VIDEOAD_DEFAULT has the same value and would be
            // a duplicate label.
            case VIDEOAD_LOOP:
            case BaseAdConfig.VIDEOAD_DEATH_CONTINUE:
            case BaseAdConfig.VIDEOAD_UPDATE_REFRESH:
            case BaseAdConfig.VIDEOAD_FRUIT_CD_REFRESH:
            case BaseAdConfig.VIDEOAD_INTO_ROOM_FAILED:
            case BaseAdConfig.VIDEOAD_REPLACE_SHARE:
            case BaseAdConfig.VIDEOAD_KIKC_OUT:
            case BaseAdConfig.VIDEOAD_WELFARE_FRAME:
            case BaseAdConfig.WEBVIEW_AD:
            case BaseAdConfig.VIDEOAD_START_GAMEBTN:
            case BaseAdConfig.VIDEOAD_START_GAME_POPUP:
            case BaseAdConfig.VIDEOAD_ONLINE_HALL_POPUP:
            case BaseAdConfig.VIDEOAD_MINI_WORKSHOP_POPUP:
            case BaseAdConfig.VIDEOAD_MINI_COUPON_STORE:
            case BaseAdConfig.VIDEOAD_DEVELOPER_STORE:
            case BaseAdConfig.VIDEOAD_TRIGGER:
            case BaseAdConfig.VIDEOAD_DEVELOPER_PASS:
                return BaseAdConfig.VIDEO_AD_TYPE;
            default:
                return BaseAdConfig.UNKNOWN_AD_TYPE;
        }
    }
}
