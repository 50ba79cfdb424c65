/*
 * Offers one process-wide ad facade plus a cached device check. Every method that returns an
 * Observable emits a CodedException error as soon as it is subscribed and makes no ad request, and
 * isAdView answers false for any view, so callers always take their error path.
 * isFacebookAdSuitable is separate static logic: it runs its two device checks once, stores the
 * outcome in a static field and answers all later calls from that field.
 */
package com.zenrimex.cyvabex.ads;

import android.content.Context;
import android.view.View;

import com.zenrimex.cyvabex.error.CodedException;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

public class AdProvider {

    /**
     * Null until isFacebookAdSuitable first finishes a check, then true or false for the rest of
     * the process; nothing resets it, so a stored false keeps failing even if the device changes.
     */
    private static Boolean facebookCheckResult;

    /**
     * Holder idiom: the JVM creates the instance only when getInstance first touches this nested
     * class, and class initialization runs that creation once, even across threads.
     */
    private static class SingletonHolder {
        private static final AdProvider instance = new AdProvider();
    }

    public static AdProvider getInstance() {
        return SingletonHolder.instance;
    }

    public Observable<Boolean> initSdk(Context context) {
        return Observable.error(new CodedException("Not implement"));
    }

    public Observable<Boolean> preloadAd(Context context) {
        return Observable.error(new CodedException("Not implement"));
    }

    public Observable<Boolean> loadAd(Context context, String adUnitId, String tag) {
        return Observable.error(new CodedException("Not implement"));
    }

    public Observable<View> loadNativeView(Context context) {
        return Observable.error(new CodedException("Not implement"));
    }

    public Observable<Boolean> showInterstitial(Context context, String activityTag, String messageTag) {
        return Observable.error(new CodedException("Not implement"));
    }

    public Observable<Boolean> preloadRewardedAd() {
        return Observable.error(new CodedException("Not implement"));
    }

    public Observable<Boolean> preloadVideoAd(Context context, String tag, String messageTag) {
        return Observable.error(new CodedException("Not implement"));
    }

    public Observable<View> getAdView(Context context, boolean reload) {
        return Observable.error(new CodedException("Not implement"));
    }

    public Observable<View> getBannerView(Context context) {
        return Observable.error(new CodedException("Not implement"));
    }

    public Observable<Boolean> showRewardedAd(Context context, String tag, String messageTag) {
        return Observable.error(new CodedException("Not implement"));
    }

    public Observable<Boolean> preloadInterstitial() {
        return Observable.error(new CodedException("Not implement"));
    }

    public boolean isAdView(View view) {
        return false;
    }

    /**
     * Returns true or throws, never false; errors go through Exceptions.propagate so that inside
     * an RxJava operator such as map they arrive as onError.
     */
    public static boolean isFacebookAdSuitable(Context context) {
        if (facebookCheckResult != null) {
            if (facebookCheckResult) {
                return true;
            } else {
                throw Exceptions.propagate(new CodedException("facebook ad is not suitable"));
            }
        }
        // The first failed requirement is stored before throwing, so later calls skip both checks
        // and get the generic message above.
        if (!UiUtils.isAppInstalled(context, "com.facebook.katana")) {
            facebookCheckResult = false;
            throw Exceptions.propagate(new CodedException("facebook app is not installed"));
        }
        final String installer = UiUtils.getInstallerPackage(context);
        // The installer must equal com.android.vending; a null installer also fails, since equals
        // is called on the literal.
        if (!"com.android.vending".equals(installer)) {
            facebookCheckResult = false;
            throw Exceptions.propagate(new CodedException("not installed from google play"));
        }
        facebookCheckResult = true;
        return facebookCheckResult;
    }

}
