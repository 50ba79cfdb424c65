/*
 * Loads and shows one Google rewarded ad shared by the process and announces its results on RxBus.
 * loadAd records the placement and hands the request to RewardedLoadSubscriber, whose listener
 * settles pendingSubscribers; showAd then displays rewardedAd once. checkAdReady gates both, being
 * true only for a loaded ad not yet shown. adReady carries that shown state: it is set after
 * showing and cleared before the next load.
 */
package com.zenrimex.cyvabex.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.zenrimex.cyvabex.analytics.AdTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.ValueHolder;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.exceptions.Exceptions;

import java.util.List;

public class RewardedAdManager extends BaseAdManager {

    static RewardedAd rewardedAd;

    /**
     * Start of the current request, read by RewardedAdListener for load timing.
     */
    static long loadStartTime;

    /**
     * Placement id and tag of the latest load, kept so the callbacks in showAd can report against
     * them.
     */
    private static String placementId;

    private static String placementTag;

    /**
     * Emitters waiting for the request in flight; the first entry starts it, and the listener
     * clears the list when it settles.
     */
    static List<ObservableEmitter<Boolean>> pendingSubscribers = com.google.common.collect.Lists.newArrayList();

    /**
     * True once the current ad has been shown; cleared before a new load.
     */
    private static boolean adReady;

    public static Observable<Boolean> loadAd(Context context, String placementId, String placementTag) {
        // @formatter:off
        return Observable.just(new Pair<>(context.getApplicationContext(), new Pair<>(placementId, placementTag)))
                .zipWith(
                        checkAdReady(),
                        (Pair<Context, Pair<String, String>> info, Boolean loaded) -> new Pair<>(new Pair<>(info.getFirst(), loaded), info.getSecond())
                )
                .flatMap(info -> {
                    final boolean loaded = info.getFirst().getSecond();
                    // A loaded, unshown ad gives true at once with no new request.
                    if (loaded) {
                        return Observable.just(true);
                    } else if (initialized) {
                        if (TextUtils.isEmpty(info.getSecond().getFirst())) {
                            return Observable.error(new CodedException("empty placement id"));
                        } else {
                            // adReady is cleared and the placement id and tag stored before
                            // RewardedLoadSubscriber replaces rewardedAd.
                            return Observable.just(info)
                                    .doOnNext(info2 -> adReady = false)
                                    .doOnNext(info2 -> RewardedAdManager.placementId = info2.getSecond().getFirst())
                                    .doOnNext(info2 -> RewardedAdManager.placementTag = info2.getSecond().getSecond())
                                    .flatMap(info2 -> Observable.create(new RewardedLoadSubscriber(
                                            info2.getFirst().getFirst(),
                                            info2.getSecond().getFirst(),
                                            info2.getSecond().getSecond()
                                    )));
                        }
                    } else {
                        return Observable.error(new CodedException("Admob SDK is not initialized"));
                    }
                });
        // @formatter:on
    }

    /**
     * Errors when checkAdReady is false; otherwise it shows the ad, marks it shown and emits true
     * right after show is called, not when a reward is earned. Reward and close arrive later as
     * ValueHolder events on RxBus.
     */
    public static Observable<Boolean> showAd(Activity activity) {
        // @formatter:off
        return checkAdReady()
                .map(adReady -> {
                    // This adReady is the lambda parameter from checkAdReady and shadows the
                    // static field; the field is only set further down.
                    if (adReady) {
                        return true;
                    } else {
                        throw Exceptions.propagate(new CodedException("No cache ad, please preload first"));
                    }
                })
                .zipWith(Observable.just(activity), (adReady, act) -> act)
                .doOnNext(act -> {
                    // The callbacks report against the placement id and tag stored by the latest
                    // loadAd, not values passed to showAd.
                    rewardedAd.show(activity, new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            AdTracker.reportAdRewarded(activity, "video", "google", placementId, placementTag);
                            // A reward is signalled as ValueHolder(2) and closing as
                            // ValueHolder(3); RxBus listeners tell them apart by that value.
                            RxBus.getInstance().post(new ValueHolder(2));
                        }

                        @Override
                        public void onRewardedAdOpened() {
                            AdTracker.reportAdImpression(activity, "video", "google", placementId, placementTag);
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            RxBus.getInstance().post(new ValueHolder(3));
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // A failed show is only logged and does not reach the Observable
                            // returned by showAd.
                            Logger.error("AdTracker", "onRewardedAdFailedToShow:" + errorCode);
                        }
                    });
                })
                .doOnNext(act -> adReady = true)
                .map(act -> true);
        // @formatter:on
    }

    /**
     * Emits rewardedAd != null && rewardedAd.isLoaded() && !adReady; for example a loaded ad that
     * has already been shown gives false.
     */
    public static Observable<Boolean> checkAdReady() {
        // @formatter:off
        return Observable.just(
                new Pair<Object, Boolean>(rewardedAd, adReady)
        ).map(info -> (info.getFirst() != null && ((RewardedAd) info.getFirst()).isLoaded() && !info.getSecond()));
        // @formatter:on
    }

}
