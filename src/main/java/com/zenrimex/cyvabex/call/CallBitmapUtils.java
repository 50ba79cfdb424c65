/*
 * Bitmap helpers for calls: one writes a bitmap to a file as quality-100 JPEG and reports some
 * failures as false. The other returns a rotated copy and hands the original to ImageLoader2's
 * pool.
 */
package com.zenrimex.cyvabex.call;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.cyvabex.ui.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CallBitmapUtils {

    /**
     * Returns false only for a null bitmap or when opening the file throws. The stream is closed
     * in finally either way, and an error on close is only printed.
     */
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }

        boolean result = true;

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
            return result;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Only positive rotations on non-empty bitmaps are applied; null, an empty bitmap or a
     * rotation of 0 or less returns the input unchanged, for example rotation -90. On success the
     * input goes back to the pool, so callers must not use it afterwards. If createBitmap throws,
     * the input is returned and is not pooled.
     */
    public static Bitmap rotateBitmap(Bitmap capturedImage, int renderRotation) {
        Bitmap oldBitmap = capturedImage;
        if (capturedImage != null && capturedImage.getWidth() > 0 && capturedImage.getHeight() > 0 && renderRotation > 0) {
            Matrix matrix = UiUtils.createRotationMatrix(renderRotation, capturedImage.getWidth(), capturedImage.getHeight());
            try {
                Bitmap rotated = Bitmap.createBitmap(capturedImage, 0, 0,
                        capturedImage.getWidth(), capturedImage.getHeight(),
                        matrix, true);
                ImageLoader2.putPooledBitmap(App.getInstance(), oldBitmap);
                capturedImage = rotated;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return capturedImage;
    }
}
