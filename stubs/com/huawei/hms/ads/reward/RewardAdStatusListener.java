/* Stand-in for the Huawei HMS Ads SDK: the callbacks of a shown reward ad. */
package com.huawei.hms.ads.reward;

public abstract class RewardAdStatusListener {

    public void onRewardAdOpened() {
    }

    public void onRewardAdClosed() {
    }

    public void onRewardAdFailedToShow(int errorCode) {
    }

    public void onRewarded(Reward reward) {
    }
}
