package com.zenrimex.cyvabex.utils;

import android.graphics.Bitmap;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.loader.ImageLoader2;

import java.io.ByteArrayOutputStream;

/**
 * Image compression utility for bitmap scaling and quality compression.
 */
public class BitmapCompressor {

    /**
     * Scale bitmap and compress to target size.
     *
     * @param bitmap    Original bitmap
     * @param format    Compression format
     * @param maxWidth  Maximum width in pixels
     * @param maxHeight Maximum height in pixels
     * @param maxBytes  Maximum target size in bytes
     * @return Compressed image output stream
     */
    public static ByteArrayOutputStream compressScaled(Bitmap bitmap, Bitmap.CompressFormat format,
                                                        int maxWidth, int maxHeight, long maxBytes) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The tighter ratio wins, so the aspect ratio is kept. For 4000×3000 into 1280×1280:
        // min(0.32, 0.4267) = 0.32, giving 1280×960.
        float widthRatio = maxWidth * 1.f / width;
        float heightRatio = maxHeight * 1.f / height;
        float ratio = Math.min(widthRatio, heightRatio);
        // Images already inside the bounds keep their size and are never enlarged.
        if (ratio > 1) {
            ratio = 1;
        }
        int scaledWidth = (int) (width * ratio);
        int scaledHeight = (int) (height * ratio);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        ByteArrayOutputStream result = compressToLimit(scaledBitmap, format, maxBytes);
        // A scaled copy goes back to the pool once it is encoded, so it must not be used after
        // this line. The caller's own bitmap is never pooled here.
        if (scaledBitmap != bitmap) {
            ImageLoader2.putPooledBitmap(App.getInstance(), scaledBitmap);
        }
        return result;
    }

    /**
     * Compress bitmap to target size.
     *
     * @param bitmap   Source bitmap
     * @param format   Compression format
     * @param maxBytes Maximum target size in bytes
     * @return Compressed image output stream
     */
    public static ByteArrayOutputStream compressToLimit(Bitmap bitmap, Bitmap.CompressFormat format,
                                                         long maxBytes) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, stream);
        // Quality steps down by 10 to 10, then by 3: 100, 90, … 10, 7, 4, 1. At quality 1 the loop
        // stops even if the stream is still over maxBytes.
        while (stream.size() > maxBytes && quality > 1) {
            // Resetting drops the previous attempt, so the stream only ever holds the latest
            // encoding.
            stream.reset();
            if (quality > 10) {
                quality -= 10;
            } else {
                quality -= 3;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return stream;
    }
}
