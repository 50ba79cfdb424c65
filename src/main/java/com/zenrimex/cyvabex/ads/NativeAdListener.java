/*
 * Forwards native ad callbacks from the Google ads SDK to AdTracker, tagging each report with
 * "native", "google" and the placement id and tag held by the NativeLoadSubscriber that started
 * the load. On a failed load it also settles every emitter waiting in
 * NativeAdManager.pendingSubscribers. On success it only reports timing, because
 * NativeLoadSubscriber.onNativeAdLoaded stores the ad and answers the waiters.
 */
package com.zenrimex.cyvabex.ads;

import android.os.SystemClock;

import com.google.android.gms.ads.AdListener;
import com.zenrimex.cyvabex.analytics.AdTracker;
import com.zenrimex.cyvabex.error.CodedException;

import io.reactivex.ObservableEmitter;

class NativeAdListener extends AdListener {

    final NativeLoadSubscriber subscriber;

    NativeAdListener(NativeLoadSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onAdClicked() {
        AdTracker.reportAdClicked(
                subscriber.getContext(),
                "native",
                "google",
                subscriber.getFirstArg(),
                subscriber.getSecondArg()
        );
    }

    @Override
    public void onAdImpression() {
        AdTracker.reportAdImpression(
                subscriber.getContext(),
                "native",
                "google",
                subscriber.getFirstArg(),
                subscriber.getSecondArg()
        );
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        AdTracker.reportAdLoadFail(
                subscriber.getContext(),
                "native",
                "google",
                subscriber.getFirstArg(),
                subscriber.getSecondArg(),
                BaseAdManager.getErrorMessage(errorCode)
        );

        // All waiters share one CodedException built from errorCode; onError is skipped for
        // disposed ones.
        for (ObservableEmitter<Boolean> tempSubscriber : NativeAdManager.pendingSubscribers) {
            if (!tempSubscriber.isDisposed()) {
                tempSubscriber.onError(new CodedException(errorCode));
            }
            tempSubscriber.onComplete();
        }
        // Emptying the list lets the next subscribe become the first entry again and start a fresh
        // request.
        NativeAdManager.pendingSubscribers.clear();
    }

    @Override
    public void onAdLoaded() {
        // Load time in milliseconds since NativeLoadSubscriber stored loadStartTime, for example a
        // start of 10000 and a current value of 10850 report 850.
        AdTracker.reportAdLoadOk(
                subscriber.getContext(),
                "native",
                "google",
                subscriber.getFirstArg(),
                subscriber.getSecondArg(),
                SystemClock.elapsedRealtime() - NativeAdManager.loadStartTime
        );
    }

}
