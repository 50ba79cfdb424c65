/*
 * Builds file-system paths for the app's photos, videos, caches and backgrounds. Most paths sit
 * under app-specific external storage from getMediaDir, which falls back to internal storage when
 * external storage is unavailable. Those directories pass through ensureNoMediaDir, which creates
 * them and adds a .nomedia marker. New-file paths are named with a millisecond timestamp, while
 * cache paths are derived from a key, name or URI, so the same input maps to the same file. Paths
 * for shared media go to a CyvaBex folder in public storage instead.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.share2.QrCodeHelper;
import com.cyvabex.ui.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class MediaUtils {

    public static String getGifDir(Context context) {
        return UiUtils.getStorageDir(context) + File.separator + "http" + File.separator + "gif";
    }

    /**
     * The extension is ".png" only when postFix ends in "png" in any letter case, as in
     * "image/PNG". Null, empty or any other value, such as "gif", gives ".jpg".
     */
    public static String createImageFilePath(String postFix) {
        String extName = ".jpg";
        if (!TextUtils.isEmpty(postFix)) {
            if (postFix.toLowerCase().endsWith("png")) {
                extName = ".png";
            }
        }
        return UiUtils.getStorageDir(App.getInstance()) + File.separator + System.currentTimeMillis() + extName;
    }

    public static String createTimestampedJpgPath() {
        return UiUtils.getStorageDir(App.getInstance()) + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Creates the CyvaBex folder under public storage when it is absent, then returns its path.
     */
    private static String getCyvaBexDir(Context context) {
        String cyvaBexDir = UiUtils.getPublicStorageDir(context) + File.separator + "CyvaBex";
        final File cyvaBexFile = new File(cyvaBexDir);
        if (!cyvaBexFile.exists()) {
            cyvaBexFile.mkdirs();
        }
        return cyvaBexDir;
    }

    /**
     * Unlike the app-specific directories, this public folder gets no .nomedia marker, so files
     * saved here stay visible to media scanning.
     */
    public static String createJpgFilePath(Context context) {
        return getCyvaBexDir(context) + File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static String createVideoFilePath(Context context) {
        return getCyvaBexDir(context) + File.separator + System.currentTimeMillis() + ".mp4";
    }

    /**
     * type is joined straight onto the key's base name with no separator between them, and the
     * extension is always ".jpg".
     */
    public static String getImFileCachePathForKey(Context context, String type, String key) {
        return getImFileCacheDir(context) + File.separator + type + FileUtil.getFileBaseName(key) + ".jpg";
    }

    public static String getImFileCachePathForName(Context context, String name) {
        return getImFileCacheDir(context) + File.separator + FileUtil.getFileBaseName(name) + ".jpg";
    }

    public static String getCachePngPath(Context context) {
        File mediaDir = getMediaDir(context, "Cache");
        ensureNoMediaDir(mediaDir);
        return mediaDir.getAbsolutePath() + File.separator + QrCodeHelper.buildShareQrCode() + ".png";
    }

    /**
     * The media directory is already named "Cache", so the result ends in Cache/Cache/Share. The
     * mkdirs call in ensureNoMediaDir creates both nested levels.
     */
    public static String getShareCacheDir(Context context) {
        String dirPath = getMediaDir(context, "Cache").getAbsolutePath() + File.separator + "Cache" + File.separator + "Share";
        ensureNoMediaDir(new File(dirPath));
        return dirPath;
    }

    /**
     * Blocks the calling thread until the loader delivers a bitmap sized for width by height. Load
     * failures surface as an ExecutionException from get().
     */
    public static Bitmap loadBitmapSync(Uri uri, int width, int height) throws ExecutionException, InterruptedException {
        return ImageLoader.with(App.getInstance()).asBitmap().load(uri).frame(1L).submit(width, height).get();
    }

    public static File getMediaDir(Context context, String type) {
        // A null type would make getExternalFilesDir return the root of the app's external files
        // directory rather than a subfolder, so null is rejected up front.
        Objects.requireNonNull(type);
        File dir = context.getExternalFilesDir(type);
        // getExternalFilesDir returns null when shared storage is not mounted. The internal
        // fallback is only named here and is not created.
        if (dir == null) {
            Logger.error("MediaUtils", "External file dir is not currently available!!");
            dir = new File(context.getFilesDir(), type);
        }
        return dir;
    }

    public static File getImageDir(Context context) {
        return getMediaDir(context, "Image");
    }

    public static File getBackgroundDir(Context context) {
        return getMediaDir(context, "background");
    }

    public static String getBackgroundFilePath(Context context, String name) {
        File dir = getBackgroundDir(context);
        ensureNoMediaDir(dir);
        return new File(dir, FileUtil.getFileName(name)).getAbsolutePath();
    }

    public static String getBackgroundFilePathForUri(Context context, Uri uri) {
        File dir = getBackgroundDir(context);
        ensureNoMediaDir(dir);
        return new File(dir, FileUtil.getFileBaseName(uri.toString()) + ".jpg").getAbsolutePath();
    }

    public static String getImFileCacheDir(Context context) {
        File dir = getMediaDir(context, "imfilecache");
        ensureNoMediaDir(dir);
        return dir.getAbsolutePath();
    }

    public static String getImVideoPath(Context context, String name) {
        return getImFileCacheDir(context) + File.separator + FileUtil.getFileBaseName(name) + "_v2.mp4";
    }

    public static String getCameraDir(Context context) {
        File dir = getMediaDir(context, "camera");
        ensureNoMediaDir(dir);
        return dir.getAbsolutePath();
    }

    public static String createCameraPhotoPath(Context context) {
        return getCameraDir(context) + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    public static String createCameraVideoPath(Context context) {
        return getCameraDir(context) + File.separator + "VID_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * A plain file that blocks the path is deleted first, then mkdirs builds the directory and any
     * missing parents, so callers can rely on a directory existing afterwards.
     */
    private static void ensureNoMediaDir(File dir) {
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
            Logger.error("MediaUtils", "dir(" + dir.getAbsolutePath() + ") is not a directory, delete it.");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A failure to create the marker is swallowed, so the caller still receives its path even
        // when scanning is not suppressed.
        try {
            File noMediaFile = new File(dir, ".nomedia");
            if (!noMediaFile.exists()) {
                // 加此文件以防止图片等媒体文件被扫描
                noMediaFile.createNewFile();
            }
        } catch (IOException ignored) {
        }
    }
}
