package com.zenrimex.cyvabex.ads;

import android.content.Context;

import io.reactivex.Observable;

/**
 * Readiness of the Google native ads before a load. The ads library starts itself with the first
 * ad request, so there is nothing to wait for and it answers true at once.
 */
public class NativeAdInitializer {

    public static Observable<Boolean> init(Context context) {
        return Observable.just(true);
    }
}
