package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import io.reactivex.Observable;

/**
 * Opens scanned links in other apps.
 */
public class ToastUtils3 {

    /**
     * Emits true when url is not an http(s) link and an installed app opened it (a "market" link
     * opens the store). Emits false for http(s) links and for links no app handles, which the
     * caller then opens in its own web view.
     */
    public static Observable<Boolean> openUrl(Context context, String url) {
        return Observable.fromCallable(() -> !URLUtil.isNetworkUrl(url)
                && SocialLauncher.startIntentSafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false));
    }
}
