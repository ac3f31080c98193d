/*
 * Routes ad calls by source ID to a single Huawei reward-video wrapper and ignores every other
 * source. The constructor must run first, and Init must run before LoadAd, because the wrapper
 * skips loading while it has no loader. ShowAd ignores pagName and uid.
 */
package org.syvirex.platformad;

import android.app.Activity;

public class AdSdk {
    /**
     * Static, so constructing a second AdSdk replaces the wrapper that every instance uses.
     */
    private static PpsPhoneVideoAd mPpsPhoneVideoAd;

    public AdSdk(Activity activity) {
        mPpsPhoneVideoAd = new PpsPhoneVideoAd(activity);
    }

    public void Init(int sourceId) {
        if (sourceId == BaseAdConfig.HUAWEI_PPS_PHONE) {
            if (mPpsPhoneVideoAd != null) {
                mPpsPhoneVideoAd.Init();
            }
        }
    }

    public void LoadAd(int sourceId, int adType) {
        if (sourceId == BaseAdConfig.HUAWEI_PPS_PHONE) {
            if (mPpsPhoneVideoAd != null) {
                mPpsPhoneVideoAd.LoadAd(adType);
            }
        }
    }

    /**
     * Any other source returns PARAMETER_ERROR; the Huawei source returns REQ_SUCCESS after
     * showing or REQ_FAILED without a usable ad.
     */
    public int ShowAd(String pagName, int sourceId, int adType, int uid) {
        if (sourceId == BaseAdConfig.HUAWEI_PPS_PHONE) {
            if (mPpsPhoneVideoAd != null) {
                return mPpsPhoneVideoAd.ShowAd(adType);
            }
        }
        // Also reached when the source matches but no wrapper exists.
        return BaseAdConfig.PARAMETER_ERROR;
    }
    
        public boolean IsReady(int sourceId, int adType) {
        if (sourceId == BaseAdConfig.HUAWEI_PPS_PHONE) {
            if (mPpsPhoneVideoAd != null) {
                return mPpsPhoneVideoAd.IsReady(adType);
            }
        }
        // Unhandled sources always report not ready.
        return false;
    }
}
