/*
 * Gives a decoding handler what it needs from its screen without depending on one activity class:
 * a context, the viewfinder, a redraw call and a place for the decoded result.
 */
package com.zenrimex.cyvabex.zxing.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.zenrimex.cyvabex.zxing.view.ViewfinderView;

/**
 * The screen a CaptureActivityHandler decodes for.
 */
public interface CaptureCallback {

    Context getContext();

    ViewfinderView getViewfinderView();

    void drawViewfinder();

    Handler getCaptureHandler();

    /**
     * CaptureActivityHandler passes null for barcode, so implementations must accept a null
     * bitmap.
     */
    void handleDecode(Result result, Bitmap barcode);
}
