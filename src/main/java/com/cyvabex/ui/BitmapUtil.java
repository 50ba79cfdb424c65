/*
 * Static helpers that turn image files, content URIs and drawables into bitmaps, and bitmaps back
 * into JPEG files. Decoding reads pixel bounds and the EXIF orientation first, then picks a sample
 * size, decodes and turns the result upright. The separate rotation readers map the EXIF tag to 0,
 * 90, 180 or 270 degrees for callers that then use rotateBitmap. Writing either streams a bitmap
 * straight to a path or runs it through BitmapCompressor in memory before writing the bytes. No
 * state is shared between calls, and many failures are printed and turned into a fallback value
 * instead of being thrown.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.BitmapCompressor;
import com.zenrimex.cyvabex.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Writes the bitmap as JPEG at the given quality (0 to 100) to path, creating or truncating
     * the file. An IOException is only printed, so the caller gets no sign of failure, and the
     * finally block closes the stream on both paths.
     */
    public static void saveJpeg(Bitmap bitmap, String path, int quality) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the URI through ImageLoader with an override of reqWidth by reqHeight, lets
     * BitmapCompressor.compressToLimit produce JPEG bytes bounded by limitSize, then writes them
     * to outputFile. Returns false only when an IOException is thrown, after logging it.
     */
    public static boolean compressUriToFile(Context context, Uri uri, File outputFile,
            int reqWidth, int reqHeight, long limitSize) {
        Bitmap bitmap = ImageLoader2.getBitmap(ImageLoader.with(context).asBitmap().override(reqWidth, reqHeight).load(uri));
        try {
            ByteArrayOutputStream os = BitmapCompressor.compressToLimit(bitmap, Bitmap.CompressFormat.JPEG, limitSize);

            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(os.toByteArray());
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.errorWithException("BitmapUtil", "compress bitmap to file fail", e);
            return false;
        }
    }

    /**
     * Same write path as compressUriToFile, but starts from a bitmap already in memory and lets
     * compressScaled bound both dimensions and size. Failures are only printed.
     */
    public static void writeBitmapToFile(Bitmap bitmap, File file, int maxWidth, int maxHeight, long limitSize) {
        try {
            ByteArrayOutputStream os = BitmapCompressor.compressScaled(bitmap, Bitmap.CompressFormat.JPEG, maxWidth, maxHeight, limitSize);

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(os.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a file at reduced size with RGB_565 pixels (2 bytes each instead of 4) and turns it
     * upright per its EXIF tag. reqLongSize must not be zero, since this division sits outside the
     * try. Example: width 4000 with reqLongSize 1000 gives inSampleSize 4. Returns null when
     * decoding fails.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path, int reqLongSize) {
        int[] imageSize = getImageSize(path);
        int sizeIn = imageSize[0];
        int inSampleSize = sizeIn / reqLongSize;
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            String degreeStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing tag makes parseInt throw before the assignment, so degree stays 0, no
            // rotation happens and the width-based sample size is kept.
            degree = Integer.parseInt(degreeStr);
            // A quarter-turned image is sampled by its height
            if (degree == ExifInterface.ORIENTATION_ROTATE_90 || degree == ExifInterface.ORIENTATION_ROTATE_270) {
                sizeIn = imageSize[1];
                inSampleSize = sizeIn / reqLongSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (inSampleSize > 1) options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapLoader.decodeFileSafely(path, options);

        if (bitmap == null) return null;

        // degree holds the raw EXIF orientation code, not an angle. Codes other than the three
        // rotations, such as the flip codes, leave rotate at 0 and the matrix at identity.
        if (degree != 0) {
            Matrix matrix = new Matrix();
            int rotate = 0;
            switch (degree) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            if (rotate != 0) {
                matrix.setRotate(rotate);
            }
            Bitmap temp = null;
            try {
                // No pivot is set, and createBitmap moves the rotated result back to the origin
                // itself. A 90 or 270 turn swaps width and height, and running out of memory
                // returns the unrotated bitmap.
                temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            } catch (OutOfMemoryError e) {
                return bitmap;
            }
            // createBitmap can hand back the source itself for an identity matrix, so the source
            // goes to the pool only when a new bitmap replaced it.
            if (bitmap != temp) {
                if (!bitmap.isRecycled()) {
                    ImageLoader2.putPooledBitmap(context, bitmap);
                }
                bitmap = temp;
            }
        }
        return bitmap;
    }

    /**
     * Maps the three rotation codes of a file's EXIF orientation tag to 90, 180 or 270 degrees. A
     * missing tag reads as normal, and flip codes, other values and read errors all give 0.
     */
    public static int getExifRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (degree) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Same mapping as getExifRotation, read from an open descriptor that the caller keeps owning
     * and closing.
     */
    public static int getExifRotationFromDescriptor(FileDescriptor fd) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(fd);
            int degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (degree) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public static int getUriExifRotation(Context context, Uri uri) {
        // The framework ExifInterface constructor taking a FileDescriptor needs API 24, so older
        // versions report 0.
        if (!AndroidVersion.isApi24OrLater()) return 0;
        int rotate = 0;
        // try-with-resources closes the descriptor after the tag is read. A null descriptor leaves
        // the result at 0.
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            if (descriptor != null) {
                FileDescriptor fd = descriptor.getFileDescriptor();
                ExifInterface exifInterface = new ExifInterface(fd);
                int degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (degree) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Returns a filtered copy turned by rotate degrees about the centre. A zero rotation, a null
     * bitmap or an out-of-memory error returns the input itself. The source is not recycled here,
     * so the caller owns both bitmaps when they differ.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (rotate == 0 || bitmap == null) return bitmap;
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate, bitmap.getWidth() / 2F, bitmap.getHeight() / 2F);
        Bitmap temp = null;
        try {
            temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return temp == null ? bitmap : temp;
    }

    /**
     * Finds the largest power of two that keeps both halved dimensions at or above the request.
     * Example: 4000x3000 with a 1000x1000 request gives halves 2000x1500. Size 1 passes and
     * doubles to 2, then 1000 passes but 750 fails, so 2 is returned and the decode is 2000x1500.
     * An image already within the request returns 1.
     */
    public static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the header is read and no pixel memory is allocated. BitmapFactory sets both sizes
        // to -1 when the file cannot be decoded.
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Reads the bounds of a content URI through a descriptor. If the URI cannot be opened or
     * yields no descriptor, the fresh Options still hold 0 for both sizes.
     */
    public static int[] getUriImageSize(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            if (descriptor != null) {
                FileDescriptor fd = descriptor.getFileDescriptor();
                BitmapFactory.decodeFileDescriptor(fd, null ,options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Draws the drawable into a new bitmap at its intrinsic size. Opaque drawables get RGB_565 to
     * halve memory, while others get ARGB_8888 to keep alpha. A drawable without an intrinsic size
     * reports -1, which createBitmap rejects.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (drawable.getOpacity() != PixelFormat.OPAQUE) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Steps down a config after each OutOfMemoryError: ARGB_8888 (4 bytes per pixel), then
     * ARGB_4444 (2), then RGB_565 (2, no alpha). Before API 21 it starts at ARGB_4444. An error
     * from the last attempt is not caught.
     */
    public static Bitmap createBitmapSafely(int width, int height) {
        if (!AndroidVersion.isApi21OrLater()) {
            try {
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError e) {
                return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
        }
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            try {
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError e1) {
                return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
        }
    }

}
