/*
 * Starts a Google native ad request for NativeAdManager.loadAd and passes its outcome to every
 * waiting subscriber. Each subscription puts its emitter in the shared pending list, and only the
 * one that finds the list empty builds the AdLoader, so overlapping loads share one request.
 * Success arrives in onNativeAdLoaded and failure in NativeAdListener.onAdFailedToLoad; both
 * settle and clear the list.
 */
package com.zenrimex.cyvabex.ads;

import com.cyvabex.ui.UiUtils;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zenrimex.cyvabex.analytics.AdTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.utils.DeviceUtils;

import io.reactivex.ObservableEmitter;

final class NativeLoadSubscriber extends CallbackSubscriber<Boolean, String, String> {

    NativeLoadSubscriber(Context context, String placementId, String placementTag) {
        super(context, placementId, placementTag);
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        // Added before the size check: the first emitter makes the size 1 and goes on, the second
        // makes it 2 and only waits.
        NativeAdManager.pendingSubscribers.add(emitter);

        // only the first subscriber starts a load, later ones wait for its result
        if (NativeAdManager.pendingSubscribers.size() > 1) {
            return;
        }

        // The unit id comes from BaseAdManager, built from the "native" type and the placement id.
        final String adUnitId = BaseAdManager.buildAdUnitId("native", getFirstArg());

        // Tablets ask for media aspect ratio value 2 and other devices for 3; the NativeAdListener
        // keeps this subscriber so its reports carry its context, placement id and tag.
        AdLoader adLoader = new AdLoader.Builder(getContext(), adUnitId)
                .forUnifiedNativeAd((UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) NativeLoadSubscriber::onNativeAdLoaded)
                .withAdListener(new NativeAdListener(this))
                .withNativeAdOptions(new NativeAdOptions.Builder().setMediaAspectRatio(UiUtils.isTablet(getContext()) ? 2 : 3).build())
                .build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);

        AdTracker.reportAdLoad(getContext(), "native", "google", getFirstArg(), getSecondArg());
        // Set after loadAd returns; NativeAdListener.onAdLoaded subtracts it to report load time.
        NativeAdManager.loadStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Static and shared by all subscribers: it stores the ad for NativeAdManager, then sends true
     * and completes each waiting emitter, or errors each non-disposed one when the ad is null.
     */
    private static void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        NativeAdManager.nativeAd = unifiedNativeAd;
        for (ObservableEmitter<Boolean> tempSubscriber : NativeAdManager.pendingSubscribers) {
            if (unifiedNativeAd != null) {
                tempSubscriber.onNext(true);
            } else {
                if (!tempSubscriber.isDisposed()) {
                    tempSubscriber.onError(new CodedException("unifiedNativeAd is null"));
                }
            }
            tempSubscriber.onComplete();
        }
        NativeAdManager.pendingSubscribers.clear();
    }

}
