/*
 * Receives the result of a RewardedAd load and settles every emitter waiting in
 * RewardedAdManager.pendingSubscribers, reporting it to AdTracker under "video" and "google" with
 * the requesting subscriber's placement id and tag.
 */
package com.zenrimex.cyvabex.ads;

import android.os.SystemClock;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zenrimex.cyvabex.analytics.AdTracker;
import com.zenrimex.cyvabex.error.CodedException;

import io.reactivex.ObservableEmitter;

class RewardedAdListener extends RewardedAdLoadCallback {

    final RewardedLoadSubscriber subscriber;

    RewardedAdListener(RewardedLoadSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onRewardedAdLoaded() {
        // Load time in milliseconds since RewardedLoadSubscriber stored loadStartTime.
        AdTracker.reportAdLoadOk(
                subscriber.getContext(),
                "video",
                "google",
                subscriber.getFirstArg(),
                subscriber.getSecondArg(),
                SystemClock.elapsedRealtime() - RewardedAdManager.loadStartTime
        );
        // All waiters share the success of this single request; clearing afterwards lets the next
        // subscribe start a new load.
        for (ObservableEmitter<Boolean> tempSubscriber : RewardedAdManager.pendingSubscribers) {
            tempSubscriber.onNext(true);
            tempSubscriber.onComplete();
        }
        RewardedAdManager.pendingSubscribers.clear();
    }

    @Override
    public void onRewardedAdFailedToLoad(int errorCode) {
        AdTracker.reportAdLoadFail(
                subscriber.getContext(),
                "video",
                "google",
                subscriber.getFirstArg(),
                subscriber.getSecondArg(),
                BaseAdManager.getErrorMessage(errorCode)
        );

        // Each non-disposed waiter gets a CodedException carrying errorCode; the readable message
        // goes only to the tracker.
        for (ObservableEmitter<Boolean> tempSubscriber : RewardedAdManager.pendingSubscribers) {
            if (!tempSubscriber.isDisposed()) {
                tempSubscriber.onError(new CodedException(errorCode));
            }
            tempSubscriber.onComplete();
        }
        RewardedAdManager.pendingSubscribers.clear();
    }

}
