package com.cyvabex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zenrimex.cyvabex.utils.Logger;

import java.io.File;
import java.io.InputStream;

public class ImageOrientationUtil {

    /**
     * Writes the image at uri to file as a JPEG turned upright by its EXIF orientation. Returns
     * false when the image can't be read or written, so the caller can fall back to a raw copy.
     */
    public static boolean copyUriWithOrientation(Context context, Uri uri, File file) {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.errorWithException("ImageOrientationUtil", "read " + uri + " failed", e);
            return false;
        }
        if (bitmap == null) {
            return false;
        }
        Bitmap upright = BitmapUtil.rotateBitmap(bitmap, BitmapUtil.getUriExifRotation(context, uri));
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        BitmapUtil.saveJpeg(upright, file.getAbsolutePath(), 90);
        return file.exists() && file.length() > 0;
    }
}
