/*
 * Decodes bitmaps from files or resources in two passes: a bounds-only pass reads the image size,
 * then a full decode may write into a pooled bitmap taken from ImageLoader2. canReuse decides
 * whether that pooled bitmap can hold the result. On API 19 and later it compares byte counts; on
 * older releases it needs an exact size match. If the decode into the reused bitmap throws, each
 * method decodes again without it. decodeFileSafely stands apart: after an OutOfMemoryError it
 * retries through a file descriptor with a temporary buffer.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.utils.AndroidVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Utils to load bitmaps using BitmapFactory with inBitmap support.
 */
public class BitmapLoader {

    /*
    * Try to use inBitmap
    */
    public static Bitmap decodeFile(Context context, String pathName) {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // In the bounds-only pass decodeFile returns no pixels but fills outWidth and outHeight,
        // which the pool lookup and canReuse both need.
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(pathName, bitmapOptions);
        // Full size with no sampling, so on pre-19 devices canReuse can still accept a pooled
        // bitmap of exactly these dimensions. inMutable is set because BitmapFactory only decodes
        // into a mutable inBitmap.
        bitmapOptions.inSampleSize = 1;
        bitmapOptions.inMutable = true;

        // The pool is asked with the full outWidth and outHeight and the default inPreferredConfig
        // of a fresh Options object.
        Bitmap recycleBitmap = ImageLoader2.getPooledBitmap(
                context, bitmapOptions.outWidth, bitmapOptions.outHeight, bitmapOptions.inPreferredConfig);

        if (recycleBitmap != null && canReuse(recycleBitmap, bitmapOptions)) {
            bitmapOptions.inBitmap = recycleBitmap;
        }

        // This must be cleared before the second decode, or it would again return only the bounds.
        bitmapOptions.inJustDecodeBounds = false;
        try {
            // A pooled bitmap that does not fit makes BitmapFactory throw, for example with
            // IllegalArgumentException, which the catch below absorbs.
            return BitmapFactory.decodeFile(pathName, bitmapOptions);
        } catch (Exception e) {
            // retry without the reused bitmap
            bitmapOptions.inBitmap = null;
            return BitmapFactory.decodeFile(pathName, bitmapOptions);
        }
    }

    /*
   * Try to use inBitmap
   */
    public static Bitmap decodeFileScaled(Context context, String pathName, int maxWidth, int maxHeight) {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(pathName, bitmapOptions);
        // A power of two from calculateInSampleSize. canReuse then measures the sampled size,
        // while the pool lookup below still uses the full outWidth and outHeight.
        bitmapOptions.inSampleSize =
                calculateInSampleSize(bitmapOptions, maxWidth, maxHeight);
        bitmapOptions.inMutable = true;

        Bitmap recycleBitmap = ImageLoader2.getPooledBitmap(
                context, bitmapOptions.outWidth, bitmapOptions.outHeight, bitmapOptions.inPreferredConfig);

        if (recycleBitmap != null && canReuse(recycleBitmap, bitmapOptions)) {
            bitmapOptions.inBitmap = recycleBitmap;
        }

        bitmapOptions.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(pathName, bitmapOptions);
        } catch (Exception e) {
            // retry without the reused bitmap
            bitmapOptions.inBitmap = null;
            return BitmapFactory.decodeFile(pathName, bitmapOptions);
        }
    }

    public static Bitmap decodeResource(Context context, Resources res, int resId) {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(res, resId, bitmapOptions);
        bitmapOptions.inSampleSize = 1;
        bitmapOptions.inMutable = true;

        Bitmap recycleBitmap = ImageLoader2.getPooledBitmap(
                context, bitmapOptions.outWidth, bitmapOptions.outHeight, bitmapOptions.inPreferredConfig);

        if (recycleBitmap != null && canReuse(recycleBitmap, bitmapOptions)) {
            bitmapOptions.inBitmap = recycleBitmap;
        }

        bitmapOptions.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeResource(res, resId, bitmapOptions);
        } catch (Exception e) {
            // retry without the reused bitmap
            bitmapOptions.inBitmap = null;
            return BitmapFactory.decodeResource(res, resId, bitmapOptions);
        }
    }

    /**
     * On API 19 and later the required bytes use the sampled size and the pooled bitmap's own
     * config. For example, a 1000x800 image at inSampleSize 2 in ARGB_8888 needs 500*400*4 =
     * 800000 bytes, which must not exceed what the pooled bitmap holds. Before API 19 only an
     * identical width and height with no sampling qualifies.
     */
    private static boolean canReuse(Bitmap recycleBitmap, BitmapFactory.Options bitmapOptions) {

        if (AndroidVersion.isApi19OrLater()) {
            // compare the bytes needed with the bytes held by the recycled bitmap;
            // fall back to height * rowBytes if getAllocationByteCount throws NullPointerException
            int usableByteCount = (bitmapOptions.outWidth / bitmapOptions.inSampleSize) *
                    (bitmapOptions.outHeight / bitmapOptions.inSampleSize) *
                    bytesPerPixel(recycleBitmap.getConfig());
            try {
                return usableByteCount <= recycleBitmap.getAllocationByteCount();
            } catch (NullPointerException npe) {
                return usableByteCount <= recycleBitmap.getHeight() * recycleBitmap.getRowBytes();
            }
        }
        else
            return (recycleBitmap.getWidth() == bitmapOptions.outWidth
                    && recycleBitmap.getHeight() == bitmapOptions.outHeight &&
                    bitmapOptions.inSampleSize == 1);
    }

    /**
     * The caller's options, which may be null, are used first and changed in place on the retry.
     * The method returns null when the retry decodes nothing or the file cannot be opened or read.
     */
    public static Bitmap decodeFileSafely(String pathName, BitmapFactory.Options bitmapOptions) {

        Bitmap bitmap = null;

        try {
            // 第一次
            bitmap = BitmapFactory.decodeFile(pathName, bitmapOptions);
        } catch (OutOfMemoryError ooe) {

            if (bitmapOptions == null) {
                bitmapOptions = new BitmapFactory.Options();
            }

            // 5M
            bitmapOptions.inDither = false;
            bitmapOptions.inPurgeable = true;
            bitmapOptions.inTempStorage = new byte[5 * 1024 * 1024];
            // Forced to false so that the retry returns pixels even if the caller asked for bounds
            // only.
            bitmapOptions.inJustDecodeBounds = false;

            FileInputStream fis = null;
            File file = new File(pathName);

            try {
                fis = new FileInputStream(file);
                // No padding rectangle is requested, hence the null.
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, bitmapOptions);
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed here whether or not the decode succeeded.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * For api 19
     */
    private static int bytesPerPixel(Bitmap.Config config) {

        // A null config is counted as ARGB_8888, 4 bytes per pixel.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        int bytesPerPixel;
        switch(config) {
            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            case RGB_565:
            case ARGB_4444:
                bytesPerPixel = 2;
                break;
            // Every config not listed above is counted as 4 bytes per pixel.
            default:
                bytesPerPixel = 4;
        }

        return bytesPerPixel;
    }

    /**
     * The sample size doubles while both half-dimensions divided by it stay above the request, so
     * the decoded image stays larger than the requested bounds. For example, 4000x3000 into
     * 1000x1000 gives halves 2000 and 1500. At 1 both exceed 1000, so the size becomes 2. At 2 the
     * height gives 750, so the loop stops at 2, giving 2000x1500. An image already within bounds
     * gets 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
