package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.os.Environment;

import com.cyvabex.ui.MtcDelegate;

import java.io.File;

/**
 * Paths of the files the app writes for messages and for saving to the gallery.
 */
public class FileNameUtils {

    /**
     * A path in the message file cache named prefix + name.
     */
    public static String createFilePath(Context context, String prefix, String name) {
        return MediaUtils.getImFileCacheDir(context) + File.separator + prefix + name;
    }

    /**
     * A new path in the message file cache for a doodle's action list.
     */
    public static String createJsonPath(Context context) {
        return createFilePath(context, "", System.currentTimeMillis() + ".json");
    }

    /**
     * Where a copy of filePath goes in the public pictures (or movies) folder, under the app's
     * own folder, keeping the file name.
     */
    public static String getSaveFilePath(Context context, String filePath, boolean isImage) {
        File root = Environment.getExternalStoragePublicDirectory(
                isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        File dir = new File(root, MtcDelegate.resolveAppName(context));
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return new File(dir, FileUtil.getFileName(filePath)).getAbsolutePath();
    }
}
