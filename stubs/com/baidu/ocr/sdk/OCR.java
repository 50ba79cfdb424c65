/* Stand-in for the Baidu OCR SDK. The OCR service is out of reach here, so fetching the access
   token and reading an ID card fail (reported on the main thread) and no token is held. */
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

    private AccessToken accessToken;

    public static OCR getInstance(Context context) {
        return INSTANCE;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new OCRError(283504, "network error: the OCR service cannot be reached")));
    }

    /**
     * Reading an ID card needs the OCR service as well, so it fails the same way.
     */
    public void recognizeIDCard(IDCardParams params, final OnResultListener<IDCardResult> listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new OCRError(283504, "network error: the OCR service cannot be reached")));
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
