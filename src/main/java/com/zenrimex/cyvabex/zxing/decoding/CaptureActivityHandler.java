/*
 * onFrame is called by the video engine for each rendered frame. It copies the luminance bytes and
 * posts them to a DecodeThread, whose reply comes back as a message to handleMessage on the main
 * looper. The volatile flags are shared between these two paths: waitingResult keeps one decode in
 * flight, succeeded latches after the first result until restartDecode, and quit stops both paths.
 */
package com.zenrimex.cyvabex.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.zenrimex.cyvabex.manager.VideoManager;
import com.zenrimex.cyvabex.zxing.capture.CaptureCallback;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.nio.ByteBuffer;

/**
 * Decodes the camera frames the video engine renders and hands the first code found to the
 * callback. Decoding then waits for restartDecode; setDecodeEnabled(false) pauses it.
 */
public final class CaptureActivityHandler extends Handler implements ZmfVideo.RenderCallback {

    private final CaptureCallback callback;
    private final DecodeThread decodeThread;
    private final int renderCallbackId;
    private volatile boolean decodeEnabled = true;
    private volatile boolean waitingResult;
    private volatile boolean succeeded;
    private volatile boolean quit;

    public CaptureActivityHandler(CaptureCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
        decodeThread = new DecodeThread(this, DecodeFormats.QR_CODE_FORMATS, "UTF-8");
        // The registration id is kept so that quit can unregister this handler from the video
        // engine.
        renderCallbackId = VideoManager.getInstance(callback.getContext()).addRenderCallback(this);
        callback.drawViewfinder();
    }

    @Override
    public boolean onFrame(String id, int source, int rotation, int format, int width, int height,
                           ByteBuffer i420Data, int length) {
        // One frame at a time: frames that come while one is decoding are dropped.
        if (quit || succeeded || !decodeEnabled || waitingResult || i420Data == null || width <= 0 || height <= 0) {
            return false;
        }
        // duplicate gives this code its own position, so the rewind and the read do not move the
        // engine's buffer. The first width*height bytes are then taken as luminance; for example,
        // 640x480 gives 307200 bytes.
        ByteBuffer buffer = i420Data.duplicate();
        buffer.rewind();
        // A buffer shorter than one plane is skipped, because get would otherwise throw
        // BufferUnderflowException.
        if (buffer.remaining() < width * height) {
            return false;
        }
        byte[] luminance = new byte[width * height];
        buffer.get(luminance);
        // This is set before posting, so a frame that arrives during the decode fails the check
        // above; handleMessage clears it on either reply.
        waitingResult = true;
        decodeThread.decode(luminance, width, height);
        return false;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DecodeThread.DECODE_SUCCEEDED:
                waitingResult = false;
                // A result that arrives after quit, a pause or an earlier success is discarded,
                // but waitingResult is still cleared so that later frames can be decoded.
                if (!quit && decodeEnabled && !succeeded) {
                    succeeded = true;
                    callback.handleDecode((Result) message.obj, null);
                }
                break;
            case DecodeThread.DECODE_FAILED:
                waitingResult = false;
                break;
            default:
                break;
        }
    }

    /**
     * Scans again after a decoded code was handled.
     */
    public void restartDecode() {
        // This only clears the latch; the next frame that passes onFrame's checks starts a new
        // decode.
        succeeded = false;
        callback.drawViewfinder();
    }

    public void setDecodeEnabled(boolean enabled) {
        decodeEnabled = enabled;
    }

    public void quit() {
        quit = true;
        // Unregistering first stops new frames from reaching the decode thread while it shuts
        // down.
        VideoManager.getInstance(callback.getContext()).removeRenderCallback(renderCallbackId);
        decodeThread.quit();
        removeCallbacksAndMessages(null);
    }
}
