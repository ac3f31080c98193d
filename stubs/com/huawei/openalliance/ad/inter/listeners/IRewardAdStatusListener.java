// Stand-in for the Huawei ads SDK: the events of a reward ad being shown.
package com.huawei.openalliance.ad.inter.listeners;

public interface IRewardAdStatusListener {
    void onAdShown();

    void onAdClicked();

    void onAdCompleted();

    void onAdClosed();

    void onRewarded();

    void onAdError(int errorCode, int extra);
}
