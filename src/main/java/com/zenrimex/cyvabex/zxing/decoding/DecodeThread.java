/*
 * Owns a HandlerThread and a MultiFormatReader, configured once from the formats and charset.
 * decode posts work to that thread, so frames are decoded one after another in post order and the
 * reader is used only there. Each decode that runs sends one reply to the result handler, and both
 * capture handlers use that reply to pace their frame requests.
 */
package com.zenrimex.cyvabex.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes luminance frames on its own thread and sends DECODE_SUCCEEDED (obj: the Result) or
 * DECODE_FAILED to the result handler.
 */
final class DecodeThread {

    /**
     * These codes share the result handler's message space, so they must not collide with that
     * handler's own codes.
     */
    static final int DECODE_SUCCEEDED = 0x7f000001;
    static final int DECODE_FAILED = 0x7f000002;

    private final HandlerThread thread = new HandlerThread("QrDecode");
    private final Handler handler;
    private final Handler resultHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeThread(Handler resultHandler, Collection<BarcodeFormat> formats, String characterSet) {
        this.resultHandler = resultHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        // The thread must be started before getLooper, which waits until the looper exists.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Decodes the first width x height bytes of data, read as a luminance (Y) plane.
     */
    void decode(final byte[] data, final int width, final int height) {
        handler.post(() -> {
            Result result = null;
            try {
                // The crop is the whole frame at offset 0,0 with no horizontal flip. A crop the
                // source rejects throws IllegalArgumentException, which is caught below and
                // treated like a frame with no code.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                        width, height, false);
                // decodeWithState reuses the hints set in the constructor rather than reading them
                // again for each frame.
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException | IllegalArgumentException e) {
                // no code in this frame
            } finally {
                // The reader is reset after every attempt, so state from one frame does not carry
                // into the next.
                reader.reset();
            }
            if (result != null) {
                Message.obtain(resultHandler, DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
            }
        });
    }

    void quit() {
        // Queued frames are dropped before the looper quits. join waits at most 500 ms, so a
        // decode already running may still post its reply afterwards; the callers ignore such a
        // reply through their quit or scanning flags.
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        try {
            thread.join(500L);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
