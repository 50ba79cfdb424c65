/*
 * Decides once whether the Huawei ads service can be used, starts HwAds at most once per process
 * and turns numeric ad error codes into readable text. checkAvailability wraps isHmsAdSuitable in
 * an Observable so a failed check arrives as onError after being logged. initSdk and
 * isHmsAdSuitable each keep their result in a static field, so later calls do no new work.
 */
package com.zenrimex.cyvabex.ads;

import android.content.Context;

import com.huawei.hms.ads.HwAds;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.hmspush.HmsPushManager;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.exceptions.Exceptions;

public class HuaweiAdManager {

    static boolean initialized;

    /**
     * Null means not yet checked; afterwards it holds the first check's outcome for the life of
     * the process.
     */
    private static Boolean hmsAdSuitable;

    /**
     * The map step throws when isHmsAdSuitable fails; doOnError only logs the message under the
     * AdTracker tag, so the error still reaches the subscriber.
     */
    public static Observable<Boolean> checkAvailability(Context context) {
        // @formatter:off
        return Observable.just(context)
                .map(HuaweiAdManager::isHmsAdSuitable)
                .doOnError(e -> logError(e));
        // @formatter:on
    }

    private static void logError(Throwable t) throws Exception {
        Logger.error("AdTracker", t.getMessage());
    }

    public static Observable<Boolean> initSdk(Context context) {
        // @formatter:off
        return Observable.create(new CallbackSubscriber<Boolean, Context, Void>(context.getApplicationContext()){
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // Only the first subscription calls HwAds.init, using the application context
                // handed to the CallbackSubscriber; every subscription then emits true and
                // completes.
                if (!initialized) {
                    HwAds.init(getFirstArg());
                    initialized = true;
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
        // @formatter:on
    }

    /**
     * Returns true or throws, never false; going through Exceptions.propagate lets the map in
     * checkAvailability turn the throw into onError.
     */
    public static boolean isHmsAdSuitable(Context context) {
        if (hmsAdSuitable != null) {
            if (hmsAdSuitable) {
                return true;
            } else {
                throw Exceptions.propagate(new CodedException("hms ad is not suitable"));
            }
        }
        if (!HmsPushManager.isHmsAvailable(context)) {
            hmsAdSuitable = false;
            throw Exceptions.propagate(new CodedException("hms service app is not installed"));
        }
        hmsAdSuitable = true;
        return hmsAdSuitable;
    }

    /**
     * Codes 0 to 7 map to fixed messages; any other code, for example 9, yields "Unknown - 9".
     */
    static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 0:
                return "Internal error. For example, an invalid response is received from the ad server.";
            case 1:
                return "Invalid ad request. For example, the ad slot ID is not set or the banner ad size is invalid.";
            case 2:
                return "Failed to send an ad request due to a network connection error.";
            case 3:
                return "The ad request is sent successfully. However, no ad is returned due to a lack of ad resources.";
            case 4:
                return "Failed to request the ad again because it is being loaded.";
            case 5:
                return "API version not supported by the HUAWEI Ads SDK.";
            case 6:
                return "Banner ad expired.";
            case 7:
                return "Banner ad task removed.";
            default:
                return "Unknown - " + errorCode;
        }
    }

    /**
     * Ignores first and returns second unchanged, for example ("a", "b") gives "b".
     */
    public static String selectSecond(String first, String second) {
        return second;
    }
}
