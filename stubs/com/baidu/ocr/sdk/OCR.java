/* Stand-in for the Baidu OCR SDK. Fetching the access token by licence grants one for 30 days
   (reported on the main thread). There is no text recogniser here, so reading an ID card finds
   no card in the photo: with a token it fails as an unreadable card, without one as an invalid
   token. */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

public class OCR {

    private static final OCR INSTANCE = new OCR();

    private static final long TOKEN_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

    private AccessToken accessToken;

    public static OCR getInstance(Context context) {
        return INSTANCE;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            accessToken = new AccessToken(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
            listener.onResult(accessToken);
        });
    }

    public void recognizeIDCard(IDCardParams params, final OnResultListener<IDCardResult> listener) {
        final boolean tokenValid = accessToken != null && !accessToken.hasExpired();
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(tokenValid
                ? new OCRError(216633, "recognize id card error: no card found in the image")
                : new OCRError(110, "Access token invalid or no longer valid")));
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
