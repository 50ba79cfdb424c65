package com.zenrimex.cyvabex.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.zenrimex.cyvabex.analytics.AdTracker;
import com.zenrimex.cyvabex.error.CodedException;

import io.reactivex.Observable;

/**
 * Google interstitial ads for the web pages. The ad library this build links offers no
 * interstitial format, so a load is answered with no fill and nothing is ever cached to show.
 */
public class GoogleAdManager extends BaseAdManager {

    /**
     * Fails like the other managers when the SDK flag is not set or the unit id is empty, and
     * otherwise with no fill.
     */
    public static Observable<Boolean> loadAd(Context context, String placementId, String placementTag) {
        if (!initialized) {
            return Observable.error(new CodedException("Admob SDK is not initialized"));
        }
        if (TextUtils.isEmpty(placementId)) {
            return Observable.error(new CodedException("empty placement id"));
        }
        AdTracker.reportAdLoad(context, "interstitial", "google", placementId, placementTag);
        AdTracker.reportAdLoadFail(context, "interstitial", "google", placementId, placementTag,
                getErrorMessage(AdRequest.ERROR_CODE_NO_FILL));
        return Observable.error(new CodedException(AdRequest.ERROR_CODE_NO_FILL));
    }

    /**
     * Shows the cached interstitial; there never is one.
     */
    public static Observable<Boolean> fallback() {
        return Observable.error(new CodedException("No cache ad, please preload first"));
    }
}
