/*
 * Loads one Huawei rewarded ad, shows it on request and reports the outcome. load emits true at
 * once when checkAvailable finds a loaded ad that has not been shown. Otherwise, after the
 * initialization and placement checks, it resets adShown, creates a new RewardAd in a static
 * field, and shares that one request among concurrent subscribers through pendingCallbacks. showAd
 * works only when checkAvailable is true; it presents the ad and marks it shown. The close and
 * reward results are posted to RxBus, and adSlot and adSource hold the latest request's arguments
 * for tracking in the show callbacks.
 */
package com.zenrimex.cyvabex.ads;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.zenrimex.cyvabex.analytics.AdTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.ValueHolder;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public class HuaweiRewardAds extends HuaweiAdManager {

    /**
     * Emitters waiting on the request in flight; the first entry starts the load, and either load
     * callback answers and clears every entry.
     */
    private static List<ObservableEmitter<Boolean>> pendingCallbacks = com.google.common.collect.Lists.newArrayList();

    /**
     * Replaced at the start of every request, so checkAvailable depends on the isLoaded state of
     * the newest ad.
     */
    private static RewardAd rewardAd;
    private static boolean adShown = false;
    private static long loadStartTime;
    /**
     * The placement id and scene of the latest request. presentRewardAd has no subscriber
     * arguments, so its callbacks read these for tracking.
     */
    private static String adSlot;
    private static String adSource;

    public static Observable<Boolean> load(Context context, String placementId, String scene) {
        return Observable.just(new Pair<>(context.getApplicationContext(), new Pair<>(placementId, scene)))
                .zipWith(checkAvailable(), (host, cached) -> new Pair<>(new Pair<>(host.getFirst(), cached), host.getSecond()))
                .flatMap(host -> {
                    if (host.getFirst().getSecond()) {
                        return Observable.just(true);
                    } else if (!initialized) {
                        return Observable.error(new CodedException("Huawei ad SDK is not initialized"));
                    } else if (TextUtils.isEmpty(host.getSecond().getFirst())) {
                        return Observable.error(new CodedException("empty placement id"));
                    } else {
                        // adShown is reset when this inner chain is subscribed, even when it only
                        // joins a request already in flight.
                        return Observable.just(host).doOnNext(args -> adShown = false)
                                .flatMap(args ->
                                        Observable.create(new CallbackSubscriber<Boolean, String, String>(args.getFirst().getFirst(), args.getSecond().getFirst(), args.getSecond().getSecond()) {
                                            @Override
                                            public void subscribe(ObservableEmitter<Boolean> emitter) {
                                                pendingCallbacks.add(emitter);
                                                if (pendingCallbacks.size() > 1) {
                                                    // a request is in process
                                                    return;
                                                }

                                                // The new RewardAd replaces the previous one before
                                                // loading begins, so the old ad can no longer be
                                                // shown.
                                                rewardAd = new RewardAd(getContext().getApplicationContext(), HuaweiAdManager.selectSecond("video", getFirstArg()));

                                                AdParam adParam = new AdParam.Builder().build();
                                                rewardAd.loadAd(adParam, new RewardAdLoadListener() {
                                                    @Override
                                                    public void onRewardAdFailedToLoad(int errorCode) {
                                                        AdTracker.reportAdLoadFail(getContext(), "video", "huawei", getFirstArg(), getSecondArg(), HuaweiAdManager.getErrorMessage(errorCode));
                                                        for (ObservableEmitter<Boolean> emitter : pendingCallbacks) {
                                                            if (!emitter.isDisposed())
                                                                emitter.onError(new CodedException(errorCode));
                                                            emitter.onComplete();
                                                        }
                                                        pendingCallbacks.clear();
                                                    }

                                                    @Override
                                                    public void onRewardedLoaded() {
                                                        AdTracker.reportAdLoadOk(getContext(), "video", "huawei", getFirstArg(), getSecondArg(), SystemClock.elapsedRealtime() - loadStartTime);
                                                        // Unlike the banner and native loaders, nothing is
                                                        // cached here, because rewardAd was already assigned
                                                        // before loadAd.
                                                        for (ObservableEmitter<Boolean> emitter : pendingCallbacks) {
                                                            emitter.onNext(true);
                                                            emitter.onComplete();
                                                        }
                                                        pendingCallbacks.clear();
                                                    }
                                                });
                                                AdTracker.reportAdLoad(getContext(), "video", "huawei", getFirstArg(), getSecondArg());
                                                loadStartTime = SystemClock.elapsedRealtime();
                                                // Recorded only when a request actually starts, not
                                                // when a subscriber joins a pending one.
                                                adSlot = getFirstArg();
                                                adSource = getSecondArg();
                                            }
                                        })
                                );
                    }
                });
    }

    /**
     * Errors when no loaded, unshown ad exists. Otherwise it calls presentRewardAd, sets adShown
     * and emits true once showing has been requested. Whether a reward was earned arrives later
     * through RxBus, not through this observable.
     */
    public static Observable<Boolean> showAd(Activity activity) {
        return checkAvailable()
                .map(cached -> {
                    if (!cached) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("No cache ad, please preload first"));
                    }
                    return true;
                })
                .zipWith(Observable.just(activity), (aBoolean, activity1) -> activity1)
                .doOnNext(act -> presentRewardAd(act))
                .doOnNext(activity1 -> adShown = true)
                .map(activity2 -> {
                    return true;
                });
    }

    /**
     * The close event posts a ValueHolder carrying 3, and onRewarded reports the reward and posts
     * one carrying 2. A show failure is only logged, and adShown stays true.
     */
    private static void presentRewardAd(Activity activity) {
        rewardAd.show(activity, new RewardAdStatusListener() {
            @Override
            public void onRewardAdClosed() {
                RxBus.getInstance().post(new ValueHolder(3));
            }

            @Override
            public void onRewardAdFailedToShow(int errorCode) {
                Logger.error("AdTracker", "onRewardAdFailedToShow:" + errorCode);
            }

            @Override
            public void onRewardAdOpened() {
                AdTracker.reportAdImpression(activity, "video", "huawei", adSlot, adSource);
            }

            @Override
            public void onRewarded(Reward reward) {
                AdTracker.reportAdRewarded(activity, "video", "huawei", adSlot, adSource);
                RxBus.getInstance().post(new ValueHolder(2));
            }
        });
    }

    /**
     * Snapshots rewardAd and adShown when called. The result is true only for an existing ad that
     * reports isLoaded and has not been shown.
     */
    public static Observable<Boolean> checkAvailable() {
        return Observable.just(new Pair<>(rewardAd, adShown))
                .map(result -> (result.getFirst() != null) && result.getFirst().isLoaded() && !result.getSecond());
    }

}
