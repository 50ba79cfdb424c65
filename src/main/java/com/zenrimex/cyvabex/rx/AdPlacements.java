/*
 * Checks whether an ad may be shown and loads one as an RxJava stream that never ends in error.
 * loadAd checks eligibility, then merges a Facebook-configured source with a Huawei source and
 * emits whichever Boolean arrives first; any error becomes false. Missing ids and failed checks
 * are signalled by throwing CodedException wrapped as unchecked, which the operators turn into
 * skipped sources or a false result. The placement getters prefer a video id on Wi-Fi and fall
 * back to the plain launch id.
 */
package com.zenrimex.cyvabex.rx;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.ads.AdProvider;
import com.zenrimex.cyvabex.ads.HuaweiAdManager;
import com.zenrimex.cyvabex.ads.HuaweiBannerAds;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.utils.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;

public class AdPlacements {

    public static String getGooglePlacementId(Context context) {
        String placementId = "";
        // The video id is tried only on Wi-Fi; off Wi-Fi, or if it is empty, the launch id is
        // used, and if both are empty the method throws.
        if (NetworkUtils.isWifiConnected(context)) {
            placementId = ConfigManager.getInstance().getLaunchVideoAdGoogleId();
        }
        if (TextUtils.isEmpty(placementId)) {
            placementId = ConfigManager.getInstance().getLaunchAdGoogleId();
        }
        if (TextUtils.isEmpty(placementId)) {
            // Exceptions.propagate rethrows a RuntimeException as is and wraps a checked one, so
            // this escapes without a throws clause.
            throw Exceptions.propagate(new CodedException("invalid google placement id"));
        }
        return placementId;
    }

    public static String getFacebookPlacementId() {
        String placementId = ConfigManager.getInstance().getLaunchAdFacebookId();
        if (TextUtils.isEmpty(placementId)) {
            throw Exceptions.propagate(new CodedException("invalid facebook placement id"));
        }
        return placementId;
    }

    public static String getHuaweiPlacementId(Context context) {
        String placementId = "";
        if (NetworkUtils.isWifiConnected(context)) {
            placementId = ConfigManager.getInstance().getLaunchVideoAdHuaweiId();
        }
        if (TextUtils.isEmpty(placementId)) {
            placementId = ConfigManager.getInstance().getLaunchAdHuaweiId();
        }
        if (TextUtils.isEmpty(placementId)) {
            throw Exceptions.propagate(new CodedException("invalid huawei placement id"));
        }
        return placementId;
    }

    public static boolean isAdAvailable(Context context) {
        // Throwing rather than returning false lets loadAd end the chain through its error
        // handler.
        if (!PremiumGuard.shouldShowAds(context)) {
            throw Exceptions.propagate(new CodedException("not needed"));
        }
        if (TextUtils.isEmpty(ConfigManager.getInstance().getH5AdFacebookId()) &&
                TextUtils.isEmpty(ConfigManager.getInstance().getH5AdHuaweiId())) {
            throw Exceptions.propagate(new CodedException("invalid placement id"));
        }
        // If the Facebook suitability check throws, the Huawei check decides instead.
        try {
            return AdProvider.isFacebookAdSuitable(context);
        } catch (Exception e) {
            return HuaweiAdManager.isHmsAdSuitable(context);
        }
    }

    public static Observable<Boolean> loadAd(Context context, String reason) {
        // Only an exception from isAdAvailable stops the chain here; its Boolean is dropped by
        // contextAfterCheck, which passes the context on.
        return Observable.just(context)
                .map(AdPlacements::isAdAvailable)
                .zipWith(Observable.just(context), AdPlacements::contextAfterCheck)
                .flatMap(checkedContext -> {
                    return fetchAdSource(reason, checkedContext);
                })
                .onErrorReturnItem(false);
    }

    // Tries both placement sources and takes the first result; a failing source is skipped.
    private static ObservableSource<Boolean> fetchAdSource(String source, Context context) throws Exception {
        // Each source turns its own errors into an empty completion, so one failing provider
        // cannot end the merge.
        Observable<Boolean> facebookSource = Observable.just(ConfigManager.getInstance().getH5AdFacebookId())
                .map(AdPlacements::requireMainPlacementId)
                .zipWith(Observable.just(context), Pair::new)
                .flatMap(AdPlacements::loadPrimaryAd)
                .flatMap(idAndContext -> {
                    return loadPrimaryAdWithPlacement(source, idAndContext);
                })
                .onErrorResumeNext(Observable.empty());
        Observable<Boolean> huaweiSource = Observable.just(ConfigManager.getInstance().getH5AdHuaweiId())
                .map(AdPlacements::requireBackupPlacementId)
                .zipWith(Observable.just(context), Pair::new)
                .flatMap(AdPlacements::loadSecondaryAd)
                .flatMap(idAndContext -> {
                    return loadSecondaryAdWithPlacement(source, idAndContext);
                })
                .onErrorResumeNext(Observable.empty());
        // If both sources complete without emitting, firstOrError raises NoSuchElementException,
        // which loadAd turns into false.
        return Observable.merge(facebookSource, huaweiSource).firstOrError().toObservable();
    }

    /**
     * An empty id becomes an error, which onErrorResumeNext in fetchAdSource turns into an empty
     * source.
     */
    private static String requireMainPlacementId(String id) throws Exception {
        if (TextUtils.isEmpty(id)) {
            throw Exceptions.propagate(new CodedException());
        }
        return id;
    }

    private static ObservableSource<Pair<String, Context>> loadPrimaryAd(Pair<String, Context> idAndContext) throws Exception {
        // Runs SDK init, then preload, then passes the original pair on; each zip waits for the
        // previous step's first Boolean and ignores its value.
        return App.getInstanceFrom(idAndContext.getSecond())
                .getDatabase()
                .initSdk(idAndContext.getSecond())
                .zipWith(Observable.just(idAndContext.getSecond()), AdPlacements::contextAfterRetry)
                .flatMap(AdPlacements::preloadAd)
                .zipWith(Observable.just(idAndContext), AdPlacements::pairAfterRetry);
    }

    private static ObservableSource<Boolean> preloadAd(Context context) throws Exception {
        return App.getInstanceFrom(context).getDatabase().preloadAd(context);
    }

    private static ObservableSource<Boolean> loadPrimaryAdWithPlacement(String source, Pair<String, Context> idAndContext) throws Exception {
        return App.getInstanceFrom(idAndContext.getSecond()).getDatabase()
                .loadAd(idAndContext.getSecond(), idAndContext.getFirst(), source);
    }

    private static String requireBackupPlacementId(String id) throws Exception {
        if (TextUtils.isEmpty(id)) {
            throw Exceptions.propagate(new CodedException());
        }
        return id;
    }

    private static ObservableSource<Pair<String, Context>> loadSecondaryAd(Pair<String, Context> idAndContext) throws Exception {
        // Checks availability, then initializes the Huawei SDK, and passes the id and context on
        // once both steps have emitted.
        return HuaweiBannerAds.checkAvailability(idAndContext.getSecond())
                .zipWith(Observable.just(idAndContext.getSecond()), AdPlacements::contextAfterResult)
                .flatMap(HuaweiAdManager::initSdk)
                .zipWith(Observable.just(idAndContext), AdPlacements::pairAfterResult);
    }

    private static ObservableSource<Boolean> loadSecondaryAdWithPlacement(String source, Pair<String, Context> idAndContext) throws Exception {
        return HuaweiBannerAds.load(idAndContext.getSecond(), idAndContext.getFirst(), source);
    }

    /**
     * Zip combiner that drops the step's Boolean and keeps the context.
     */
    private static Context contextAfterResult(Boolean ignore, Context context) throws Exception {
        return context;
    }

    /**
     * Keeps the id-and-context pair after Huawei SDK init, dropping its Boolean.
     */
    private static Pair<String, Context> pairAfterResult(Boolean ignore, Pair<String, Context> idAndContext) throws Exception {
        return idAndContext;
    }

    /**
     * Keeps the context after the primary SDK init, dropping its Boolean.
     */
    private static Context contextAfterRetry(Boolean ignore, Context context) throws Exception {
        return context;
    }

    /**
     * Keeps the id-and-context pair after the preload step, dropping its Boolean.
     */
    private static Pair<String, Context> pairAfterRetry(Boolean ignore, Pair<String, Context> idAndContext) throws Exception {
        return idAndContext;
    }

    /**
     * Drops the eligibility Boolean, so loadAd proceeds whenever isAdAvailable returned without
     * throwing.
     */
    private static Context contextAfterCheck(Boolean ignore, Context context) throws Exception {
        return context;
    }

}
