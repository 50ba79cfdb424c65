/*
 * Starts a Google rewarded ad request for RewardedAdManager.loadAd, sharing one request among
 * overlapping subscribers through the pending emitter list; RewardedAdListener then settles them
 * all.
 */
package com.zenrimex.cyvabex.ads;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.zenrimex.cyvabex.analytics.AdTracker;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;

import io.reactivex.ObservableEmitter;

final class RewardedLoadSubscriber extends CallbackSubscriber<Boolean, String, String> {

    RewardedLoadSubscriber(Context context, String placementId, String placementTag) {
        super(context, placementId, placementTag);
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        // Added before the check, so only the subscriber that makes the size 1 goes on to request.
        RewardedAdManager.pendingSubscribers.add(emitter);

        // only the first subscriber starts a load, later ones wait for its result
        if (RewardedAdManager.pendingSubscribers.size() > 1) {
            return;
        }

        final String adUnitId = BaseAdManager.buildAdUnitId("video", getFirstArg());
        // Each new request replaces the shared rewardedAd, so checkAdReady and showAd see the new
        // instance from here on.
        RewardedAdManager.rewardedAd = new RewardedAd(getContext(), adUnitId);
        RewardedAdListener adListener = new RewardedAdListener(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAdManager.rewardedAd.loadAd(adRequest, adListener);

        AdTracker.reportAdLoad(getContext(), "video", "google", getFirstArg(), getSecondArg());
        // Timestamp that RewardedAdListener subtracts when reporting load time.
        RewardedAdManager.loadStartTime = SystemClock.elapsedRealtime();
    }

}
