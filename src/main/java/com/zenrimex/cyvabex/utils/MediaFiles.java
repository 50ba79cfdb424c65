/*
 * Both insert methods wrap insert in a callable on the io scheduler, so nothing happens until
 * subscription, and the stream then emits one content Uri or an error. The toImageFile and
 * toVideoFile methods go the other way: they copy a content Uri into a timestamp-named file in the
 * share cache dir through copyToCache. Extensions and MIME types come from MimeTypeMap, and fall
 * back to the defaults each public method passes. Failures reach subscribers as an MtcException
 * through onError.
 */
package com.zenrimex.cyvabex.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.zenrimex.cyvabex.errors.MtcException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Moves media between the app's files and the device's media store, off the main thread.
 */
public class MediaFiles {

    public static Observable<Uri> insertImage(Context context, File file) {
        return Observable.fromCallable(() -> insert(context, file,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, "image/jpeg"))
                .subscribeOn(Schedulers.io());
    }

    public static Observable<Uri> insertVideo(Context context, File file) {
        return Observable.fromCallable(() -> insert(context, file,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "video/mp4"))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Copies a shared image into the app's share cache.
     */
    public static Observable<File> toImageFile(Context context, Uri uri) {
        return copyToCache(context, uri, ".jpg");
    }

    /**
     * ".mp4" is used only when the resolver reports no type for the Uri, or when MimeTypeMap knows
     * no extension for that type.
     */
    public static Observable<File> toVideoFile(Context context, Uri uri) {
        return copyToCache(context, uri, ".mp4");
    }

    private static Observable<File> copyToCache(Context context, Uri uri, String defaultExtension) {
        return Observable.fromCallable(() -> {
            // The name is the current time in milliseconds plus the resolved extension; a content
            // type of image/png, for example, gives a name ending in ".png".
            File target = new File(MediaUtils.getShareCacheDir(context),
                    System.currentTimeMillis() + extensionOf(context, uri, defaultExtension));
            FileUtil.copyUriToFile(context, uri, target);
            // A missing or zero-length target counts as a failure, so an empty source also ends in
            // onError.
            if (!target.exists() || target.length() == 0) {
                throw new MtcException("copy " + uri + " failed");
            }
            return target;
        }).subscribeOn(Schedulers.io());
    }

    private static String extensionOf(Context context, Uri uri, String defaultExtension) {
        String type = context.getContentResolver().getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        return extension == null ? defaultExtension : "." + extension;
    }

    private static Uri insert(Context context, File file, Uri collection, String directory, String defaultMime)
            throws Exception {
        // When the extension is unknown to MimeTypeMap, mime stays null and the caller's
        // defaultMime is written instead.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime == null ? defaultMime : mime);
        // From Android 10 on, RELATIVE_PATH files the item under the standard directory; earlier
        // versions need the absolute path in DATA inside the public directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        } else {
            values.put(MediaStore.MediaColumns.DATA,
                    new File(Environment.getExternalStoragePublicDirectory(directory), file.getName()).getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            throw new MtcException("insert " + file + " failed");
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new MtcException("open " + uri + " failed");
            }
            byte[] buffer = new byte[8192];
            int length;
            // Copies chunks until read returns -1; try-with-resources then closes both streams.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        return uri;
    }
}
