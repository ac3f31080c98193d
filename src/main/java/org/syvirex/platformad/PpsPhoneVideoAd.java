/*
 * Wraps the Huawei HiAd reward-video SDK for one slot. The constructor stores the activity and
 * enables SDK user info, and Init creates the loader. LoadAd requests ads when none is usable, and
 * the load listener then stores the first ad for the slot. ShowAd plays that ad with a status
 * listener, which reports a successful watch to native code on reward. commonRewardAd is the state
 * shared between the asynchronous load callback and IsReady and ShowAd.
 */
package org.syvirex.platformad;

import android.app.Activity;
import android.util.Log;

import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.IRewardAdLoader;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.syvirex.lib.CommonNatives;

public class PpsPhoneVideoAd {

    /**
     * Static, so the most recently constructed wrapper's activity is used for loading, showing and
     * HiAd calls by every instance.
     */
    private static Activity sActivity;
    private static final long LOAD_AD_TIME_INTERVAL = 0;
    private String TAG = "PpsPhoneVideoAd.java";

    private long oldTime = 0;

    private IRewardAdLoader commonAdLoader;
    /**
     * Written only by onAdsLoaded and read by IsReady and ShowAd; it stays set after showing,
     * which is why readiness also checks hasShown.
     */
    private IRewardAd commonRewardAd;

    public PpsPhoneVideoAd(Activity activity)
    {
        Log.d(TAG,"new PpsPhoneVideoAd");
        sActivity = activity;
        // Enables user info on HiAd before any loader is created.
        agree();
    }

    public void Init() {
        Log.d(TAG,"Init");
        // The loader is bound to one slot ID, which is the key onAdsLoaded looks up in its result
        // map.
        commonAdLoader = new RewardAdLoader(sActivity, new String[] {AdConfig.PpsPhoneVideoAdId});
        commonAdLoader.setListener(commonRewardAdListener);
    }

    public boolean IsReady(int positionId) {
        Log.d(TAG,"IsReady positionId = " + positionId);
        boolean ready = false;
        // Reads the field once so every check applies to the same ad even if a load callback
        // replaces it.
        IRewardAd rewardAd = commonRewardAd;
        // Like ShowAd, this requires that the ad has not been shown, so a shown ad lets LoadAd
        // request a new one.
        if (rewardAd != null && rewardAd.isValid() && !rewardAd.hasShown() && !rewardAd.isExpired()) {
            ready = true;
        }
        Log.d(TAG,"IsReady: " + positionId + ", " + ready);
        return ready;
    }

    public void LoadAd(int positionId) {
        Log.d(TAG,"LoadAd positionId = " + positionId);
        IRewardAdLoader rewardAdLoader = commonAdLoader;
        // With no loader, before Init, the call does nothing.
        if (rewardAdLoader != null) {
            // A load request and a "load" statistic are issued only when no usable ad is held;
            // otherwise the call does nothing beyond logging.
            if (!IsReady(positionId)) {
                rewardAdLoader.loadAds(4, false);
                CommonNatives.OnStatisticsAdEventCatch("load", positionId);
            }
        }
    }

    public int ShowAd(int positionId) {
        Log.d(TAG,"showAd positionId = " + positionId);
        IRewardAd rewardAd = commonRewardAd;
        // The return is REQ_SUCCESS once show is called and REQ_FAILED when no valid, unshown,
        // unexpired ad is held.
        if (rewardAd != null && rewardAd.isValid() && !rewardAd.hasShown() && !rewardAd.isExpired()) {
            // Passes adStatusListener so the reward callback reaches native code.
            rewardAd.show(sActivity, adStatusListener);
            return BaseAdConfig.REQ_SUCCESS;
        }
        return BaseAdConfig.REQ_FAILED;
    }

    private RewardAdListener commonRewardAdListener = new RewardAdListener() {

        @Override
        public void onAdsLoaded(Map<String, List<IRewardAd>> map) {
            Log.d(TAG, "common onAdsLoaded ads.size = " + map.size());
            // Reports the statistic with a fixed position of 2, whatever position requested the
            // load.
            CommonNatives.OnStatisticsAdEventCatch("ready", 2);
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                Log.d(TAG, "common onAdsLoaded: adId --- " + it.next());
            }
            List<IRewardAd> ads = map.get(AdConfig.PpsPhoneVideoAdId);
            Log.d(TAG, "common onAdsLoaded: ads size --- " + ads.size());
            // Keeps only the first ad for the configured slot, replacing any earlier one.
            commonRewardAd = ads.get(0);
        }

        @Override
        public void onAdFailed(int errorCode) {
            // Failure is only logged, and commonRewardAd keeps its previous value, so the next
            // LoadAd issues a new request.
            Log.d(TAG, "onAdFailed errCode = " + errorCode);
        }
    };

    private IRewardAdStatusListener adStatusListener = new IRewardAdStatusListener() {

        @Override
        public void onAdShown() {
            Log.d(TAG, "onAdShown");
        }

        @Override
        public void onAdClicked() {
            Log.d(TAG, "onAdClicked");
        }

        @Override
        public void onAdCompleted() {
            Log.d(TAG, "onAdCompleted");
        }

        @Override
        public void onAdClosed() {
            Log.d(TAG, "onAdClosed");
        }

        @Override
        public void onRewarded() {
            Log.d(TAG, "onRewarded");
            // Reports PLAYAD_SUCCESS regardless of position.
            CommonNatives.OnWatchAD(BaseAdConfig.PLAYAD_SUCCESS);
        }

        @Override
        public void onAdError(int errorCode, int extra) {
            Log.d(TAG, "onAdError errorCode = " + errorCode + ", extra = " + extra);
        }
    };

    /**
     * 开启华为广告SDK的用户信息
     */
    private void agree() {
        HiAd.getInstance(sActivity).enableUserInfo(true);
    }

    /**
     * 关闭华为广告SDK的用户信息
     */
    private void cancel()
    {
        HiAd.getInstance(sActivity).enableUserInfo(false);
    }

}
