/*
 * Reads the build's channel name from the manifest meta-data key "UMENG_CHANNEL" and answers which
 * distribution store the build targets. Each check matches a fixed lowercase prefix, so names with
 * extra characters after the prefix still count. An empty or null name makes every check false.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cyvabex.ui.UiUtils;

public class ChannelUtils {

    /**
     * Goes through the application context, so the lookup gives the same result whichever context
     * the caller passes.
     */
    private static String channelName(Context context) {
        return UiUtils.getMetaData(context.getApplicationContext(), "UMENG_CHANNEL");
    }

    public static boolean isAmazon(Context context) {
        String channelName = channelName(context);
        return !TextUtils.isEmpty(channelName) && channelName.startsWith("amazon");
    }

    public static boolean isHuawei(Context context) {
        String channelName = channelName(context);
        return !TextUtils.isEmpty(channelName) && channelName.startsWith("huawei");
    }

    public static boolean isOppo(Context context) {
        String channelName = channelName(context);
        return !TextUtils.isEmpty(channelName) && channelName.startsWith("oppo");
    }

    public static boolean isXiaomi(Context context) {
        String channelName = channelName(context);
        return !TextUtils.isEmpty(channelName) && channelName.startsWith("xiaomi");
    }

    public static boolean isGooglePlay(Context context) {
        String channelName = channelName(context);
        return !TextUtils.isEmpty(channelName) && channelName.startsWith("googleplay");
    }
}
