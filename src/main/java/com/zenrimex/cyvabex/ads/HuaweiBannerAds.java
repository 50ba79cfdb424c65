/*
 * Keeps one Huawei banner view in static fields and hands it out at most once per successful load.
 * load first asks checkAvailable whether a usable banner is cached and, if one is, emits true
 * without any request. Otherwise it checks SDK initialization and the placement id, builds a
 * BannerView and starts a request. Subscribers that arrive while a request runs are queued in
 * pendingCallbacks, so only the first one starts a request, and the SDK listener answers every
 * queued emitter and then empties the list. getAdView returns the cached banner and sets adShown,
 * so checkAvailable reports false until the next onAdLoaded.
 */
package com.zenrimex.cyvabex.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.zenrimex.cyvabex.analytics.AdTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.Pair;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public class HuaweiBannerAds extends HuaweiAdManager {

    /**
     * Emitters waiting on the request in flight. A non-empty list means a request is running, and
     * each listener callback drains it.
     */
    private static List<ObservableEmitter<Boolean>> pendingCallbacks = com.google.common.collect.Lists.newArrayList();
    /**
     * The banner whose load last succeeded. It stays null until the first onAdLoaded, and a failed
     * load leaves it unchanged.
     */
    private static BannerView bannerView;
    /**
     * Set once the cached banner is handed out. A successful load resets it, so each loaded banner
     * is given out once.
     */
    private static boolean adShown = false;
    /**
     * The elapsedRealtime value at which the current request was issued. onAdLoaded subtracts it
     * to report how long the load took.
     */
    private static long loadStartTime;

    /**
     * Builds a Pair of ((application context, cached flag), (placementId, scene)) by zipping two
     * single-value observables, so the flatMap runs exactly once. checkAvailable() is evaluated
     * here, when load is called, not when the result is subscribed.
     */
    public static Observable<Boolean> load(Context context, String placementId, String scene) {
        return Observable.just(new Pair<>(context.getApplicationContext(), new Pair<>(placementId, scene)))
                .zipWith(checkAvailable(), (host, cached) -> new Pair<>(new Pair<>(host.getFirst(), cached), host.getSecond()))
                .flatMap(host -> {
                    // If a usable banner is cached, it answers true before initialization or the
                    // placement id are checked.
                    if (host.getFirst().getSecond()) {
                        return Observable.just(true);
                    } else if (!initialized) {
                        return Observable.error(new CodedException("Huawei ad SDK is not initialized"));
                    } else if (TextUtils.isEmpty(host.getSecond().getFirst())) {
                        return Observable.error(new CodedException("empty placement id"));
                    } else {
                        return Observable.just(host)
                                .flatMap(args ->
                                        Observable.create(new CallbackSubscriber<Boolean, String, String>(args.getFirst().getFirst(), args.getSecond().getFirst(), args.getSecond().getSecond()) {
                                            @Override
                                            public void subscribe(ObservableEmitter<Boolean> emitter) {
                                                // Example: two subscriptions before any result. The
                                                // first adds itself (size 1) and starts the request;
                                                // the second makes the size 2 and returns here;
                                                // onAdLoaded then sends true to both.
                                                pendingCallbacks.add(emitter);
                                                if (pendingCallbacks.size() > 1) {
                                                    // a request is in process
                                                    return;
                                                }

                                                final BannerView banner = new BannerView(getContext().getApplicationContext());
                                                // The unit id comes from
                                                // HuaweiAdManager.selectSecond, keyed by
                                                // "nativeBanner" and the placement id.
                                                banner.setAdId(HuaweiAdManager.selectSecond("nativeBanner", getFirstArg()));
                                                banner.setBannerAdSize(BannerAdSize.BANNER_SIZE_SMART);
                                                banner.setBackgroundColor(Color.TRANSPARENT);
                                                // With refresh enabled, the SDK may load new content
                                                // into this same view, and each later onAdLoaded
                                                // repeats the bookkeeping below, including resetting
                                                // adShown.
                                                banner.setBannerRefresh(30);
                                                banner.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdLoaded() {
                                                        AdTracker.reportAdLoadOk(getContext(), "nativeBanner", "huawei", getFirstArg(), getSecondArg(), SystemClock.elapsedRealtime() - loadStartTime);
                                                        // The banner is published before the emitters are
                                                        // told, so a subscriber reacting to true can call
                                                        // getAdView straight away.
                                                        bannerView = banner;
                                                        adShown = false;
                                                        // Every queued emitter gets true and completes.
                                                        // Clearing the list afterwards lets the next
                                                        // subscribe start a fresh request.
                                                        for (ObservableEmitter<Boolean> emitter : pendingCallbacks) {
                                                            emitter.onNext(true);
                                                            emitter.onComplete();
                                                        }
                                                        pendingCallbacks.clear();
                                                    }

                                                    @Override
                                                    public void onAdFailed(int i) {
                                                        AdTracker.reportAdLoadFail(getContext(), "nativeBanner", "huawei", getFirstArg(), getSecondArg(), HuaweiAdManager.getErrorMessage(i));
                                                        for (ObservableEmitter<Boolean> emitter : pendingCallbacks) {
                                                            // Disposed emitters are skipped for onError, because
                                                            // RxJava would send an error on a disposed emitter
                                                            // to its global error handler. onComplete after an
                                                            // error or disposal has no effect.
                                                            if (!emitter.isDisposed())
                                                                emitter.onError(new CodedException(i));
                                                            emitter.onComplete();
                                                        }
                                                        pendingCallbacks.clear();
                                                    }

                                                    @Override
                                                    public void onAdClicked() {
                                                        AdTracker.reportAdClicked(getContext(), "nativeBanner", "huawei", getFirstArg(), getSecondArg());
                                                    }

                                                    @Override
                                                    public void onAdImpression() {
                                                        AdTracker.reportAdImpression(getContext(), "nativeBanner", "huawei", getFirstArg(), getSecondArg());
                                                    }
                                                });
                                                AdParam adParam = new AdParam.Builder().build();
                                                banner.loadAd(adParam);
                                                AdTracker.reportAdLoad(getContext(), "nativeBanner", "huawei", getFirstArg(), getSecondArg());
                                                // The timestamp is taken after loadAd and the load
                                                // report.
                                                loadStartTime = SystemClock.elapsedRealtime();
                                            }
                                        })
                                );
                    }
                });
    }

    /**
     * Errors with a CodedException when checkAvailable is false. Otherwise it emits the cached
     * banner and sets adShown, so the same banner is not handed out twice. Exceptions.propagate
     * lets the lambda throw, and RxJava delivers the result as onError.
     */
    public static Observable<View> getAdView() {
        return checkAvailable()
                .map(cached -> {
                    if (!cached) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("ad to view fail, no cache ad"));
                    }
                    return true;
                })
                .map(cached -> (View) bannerView)
                .doOnNext(view -> adShown = true);
    }

    /**
     * The snapshot of bannerView and adShown is taken when this method is called. A banner counts
     * as usable only if it exists, is not loading and has not been handed out; for example, right
     * after getAdView it yields false.
     */
    public static Observable<Boolean> checkAvailable() {
        return Observable.just(new Pair<>(bannerView, adShown))
                .map(result -> result.getFirst() != null && !result.getFirst().isLoading() && !result.getSecond());
    }

}
