/* Stand-in for the Huawei HMS Ads SDK: the callbacks of a reward ad load. */
package com.huawei.hms.ads.reward;

public abstract class RewardAdLoadListener {

    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
