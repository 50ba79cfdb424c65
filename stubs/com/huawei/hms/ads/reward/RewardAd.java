/* Stand-in for the Huawei HMS Ads SDK: a reward video ad. loadAd answers no fill: the listener's
   onRewardAdFailedToLoad(AdParam.ErrorCode.NO_AD) runs on the main thread, and the ad never
   counts as loaded, so show only reports that it could not show. */
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;

public class RewardAd {

    public RewardAd(Context context, String adId) {
    }

    public void loadAd(AdParam param, RewardAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRewardAdFailedToLoad(AdParam.ErrorCode.NO_AD));
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRewardAdFailedToShow(1));
    }
}
