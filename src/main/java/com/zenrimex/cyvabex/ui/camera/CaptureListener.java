/*
 * Defines the callbacks a capture button uses to report taps, holds and zoom drags.
 */
package com.zenrimex.cyvabex.ui.camera;

public interface CaptureListener {

    void onShortClick();

    boolean canRecord();

    void onRecordEnd(long recordDuration, boolean cancel);

    void onZoom(float value);
}
