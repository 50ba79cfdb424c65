package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zenrimex.cyvabex.Permissions;

public class AppUtils {

    /**
     * Drawing over other apps is granted by default before Android 6.
     */
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * The call's minimize button asks this: true when the call page may close into its floating
     * window (the app may draw over other apps), false when the popup permission is still missing.
     */
    public static boolean isRecordingBlocked(Context context) {
        return hasOverlayPermission(context);
    }

    /**
     * Opens the system page where the user lets the app draw over other apps.
     */
    public static void openDrawOverlaysSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SocialLauncher.startIntent(context, intent);
    }
}
