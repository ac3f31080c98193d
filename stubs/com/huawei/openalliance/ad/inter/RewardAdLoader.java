// Stand-in for the Huawei ads SDK: loads one playable reward ad per slot id, delivered on the main looper.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardAdLoader implements IRewardAdLoader {
    private static final String TAG = "RewardAdLoader";
    /** A loaded ad can be shown for an hour. */
    private static final long AD_LIFETIME_MS = 60 * 60 * 1000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String[] slotIds;
    private RewardAdListener listener;

    public RewardAdLoader(Context context, String[] slotIds) {
        this.slotIds = slotIds;
    }

    @Override
    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAds(int deviceType, boolean test) {
        Log.d(TAG, "loadAds: " + slotIds.length + " slots");
        // Each slot always gets exactly one ad, onAdFailed is never called, and deviceType and
        // test are ignored. The real Huawei ads SDK instead requests the ads from its ad server
        // and can report a failed load through onAdFailed.
        final Map<String, List<IRewardAd>> ads = new HashMap<String, List<IRewardAd>>();
        long expireTime = System.currentTimeMillis() + AD_LIFETIME_MS;
        for (String slotId : slotIds) {
            List<IRewardAd> list = new ArrayList<IRewardAd>();
            list.add(new RewardAd(mainHandler, expireTime));
            ads.put(slotId, list);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdsLoaded(ads);
                }
            }
        });
    }

    /**
     * Showing plays nothing: it reports shown, completed, rewarded and closed in turn on the main
     * looper.
     */
    private static class RewardAd implements IRewardAd {
        private final Handler handler;
        private final long expireTime;
        private boolean shown;

        RewardAd(Handler handler, long expireTime) {
            this.handler = handler;
            this.expireTime = expireTime;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean hasShown() {
            return shown;
        }

        @Override
        public boolean isExpired() {
            return System.currentTimeMillis() > expireTime;
        }

        @Override
        public void show(Context context, final IRewardAdStatusListener statusListener) {
            shown = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    statusListener.onAdShown();
                    statusListener.onAdCompleted();
                    statusListener.onRewarded();
                    statusListener.onAdClosed();
                }
            });
        }
    }
}
