// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 19.x, whose legacy API the app
// calls; an ad service, so a plain stand-in that never fills an ad): com.google.android.gms.ads.rewarded.RewardedAdCallback.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
