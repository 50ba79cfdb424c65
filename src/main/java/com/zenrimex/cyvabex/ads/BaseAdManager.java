package com.zenrimex.cyvabex.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;

/**
 * Google ads setup shared by the native and rewarded managers. The ads library starts itself with
 * the first request, so being ready only means the flag below is set.
 */
public class BaseAdManager {

    static boolean initialized;

    /**
     * Sets the ready flag and emits true, on every subscription.
     */
    public static Observable<Boolean> observeReady(Context context) {
        return Observable.just(context.getApplicationContext())
                .doOnNext(c -> initialized = true)
                .map(c -> true);
    }

    /**
     * The same readiness, under the name the web page's reward flow uses.
     */
    public static Observable<Boolean> prepareAd(Context context) {
        return observeReady(context);
    }

    /**
     * The placement id from the online config is the ad unit id itself; format ("native",
     * "video") only goes to the log.
     */
    static String buildAdUnitId(String format, String placementId) {
        Logger.info("AdTracker", "ad unit for " + format + ": " + placementId);
        return placementId;
    }

    /**
     * Texts for the library's load error codes; any other code gives "Unknown - " plus the code.
     */
    static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                return "Unknown - " + errorCode;
        }
    }
}
