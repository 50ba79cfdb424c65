/*
 * A loop runs on the main looper. requestFrame asks CameraManager2 for one preview frame, which
 * comes back as PREVIEW_FRAME and is posted to the DecodeThread. A DECODE_FAILED reply asks for
 * the next frame, and DECODE_SUCCEEDED ends the loop, so at most one frame is requested or
 * decoding at a time.
 */
package com.zenrimex.cyvabex.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenrimex.cyvabex.ScanQRActivity;
import com.zenrimex.cyvabex.zxing.camera.CameraManager2;

import java.util.Vector;

/**
 * Drives the scanner of ScanQRActivity: takes preview frames from CameraManager2 one at a time,
 * decodes them and hands the first code found to the activity. Scanning then stops.
 */
public final class CaptureHandler extends Handler {

    /**
     * This is the message code for frames from CameraManager2. It must differ from DecodeThread's
     * two codes, because all three arrive at handleMessage.
     */
    private static final int PREVIEW_FRAME = 0x7f000010;

    private final ScanQRActivity activity;
    private final DecodeThread decodeThread;
    private boolean scanning;

    public CaptureHandler(ScanQRActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        // A null or empty format list falls back to QR codes only.
        decodeThread = new DecodeThread(this, decodeFormats == null || decodeFormats.isEmpty()
                ? DecodeFormats.QR_CODE_FORMATS : decodeFormats, characterSet);
        scanning = true;
        activity.drawViewfinder();
        // If CameraManager2 has no instance or its camera is closed, no frame is requested and the
        // loop does not start.
        requestFrame();
    }

    @Override
    public void handleMessage(Message message) {
        // Once quit or a success clears scanning, late frames and decode results are ignored.
        if (!scanning) {
            return;
        }
        switch (message.what) {
            case PREVIEW_FRAME:
                decodeThread.decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case DecodeThread.DECODE_SUCCEEDED:
                scanning = false;
                activity.handleDecode((Result) message.obj, null);
                break;
            case DecodeThread.DECODE_FAILED:
                requestFrame();
                break;
            default:
                break;
        }
    }

    public void quit() {
        scanning = false;
        decodeThread.quit();
        removeCallbacksAndMessages(null);
    }

    private void requestFrame() {
        CameraManager2 manager = CameraManager2.get();
        if (manager != null) {
            manager.requestPreviewFrame(this, PREVIEW_FRAME);
        }
    }
}
