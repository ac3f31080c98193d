/*
 * Holds the ad-slot ID strings; PpsPhoneVideoAd uses PpsPhoneVideoAdId both to build its reward-ad
 * loader and to pick that slot's ads from each load result.
 */
package org.syvirex.platformad;

public final class AdConfig {

    public static final String Passport =
        "YOUR_PASSPORT_AD_ID";
    public static final String Store =
        "YOUR_STORE_AD_ID";	// -- 商店页广告位
    public static final String Trigger =
        "YOUR_TRIGGER_AD_ID";	// 触发广告
    public static final String TestId =
        "YOUR_TEST_AD_ID";	// 测试广告位
    public static final String PpsPhoneVideoAdId =
        "YOUR_VIDEO_AD_ID";	// 视频广告

}
