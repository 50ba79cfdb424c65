package com.zenrimex.cyvabex.im.sticker;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Where a sticker of a message is found: a bundled resource named after its file, or the
 * configured sticker URL.
 */
public class StickerUtils {

    /**
     * Lottie stickers are JSON files.
     */
    public static boolean isLottie(String fileName) {
        return fileName != null && fileName.toLowerCase(Locale.US).endsWith(".json");
    }

    /**
     * The resource name of the file: without its extension, lower case, other characters than
     * letters, digits and '_' turned into '_'.
     */
    public static String getResourceName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String name = fileName;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
    }

    public static String getUrl(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String url = StickerHelper.buildStickerUrl(fileName);
        return url == null ? "" : url;
    }
}
