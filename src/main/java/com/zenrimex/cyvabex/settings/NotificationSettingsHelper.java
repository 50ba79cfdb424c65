/*
 * Checks whether the app may post notifications and, if it may not, offers a dialog that leads to
 * a settings screen where the user can turn them on. promptNotificationSettings calls
 * isNotificationEnabled. Its positive button runs onPromptConfirmed, which calls
 * openNotificationSettings, which calls createNotificationSettingsIntent. That method picks one of
 * three settings screens from ROM checks and the API level, and the finished intent is handed to
 * SocialLauncher.startIntent.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.RomChecker;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.cyvabex.R;

public class NotificationSettingsHelper {
    public static boolean isNotificationEnabled(Context context) {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            return notificationManager.areNotificationsEnabled();
        } catch (Throwable e) {
            // Any failure of the check counts as enabled, so promptNotificationSettings shows no
            // dialog when the state cannot be read.
            return true;
        }
    }

    public static void promptNotificationSettings(Context context) {
        // Nothing is shown while App.isMeetingMode is true, whatever the notification state.
        if (App.isMeetingMode()) {
            return;
        }

        if (!isNotificationEnabled(context)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.Settings_notifications)
                    .setMessage(R.string.Settings_notifications_hint)
                    .setPositiveButton(R.string.Settings, (dialog, which) -> {
                        onPromptConfirmed(context, dialog, which);
                    })
                    .setNegativeButton(R.string.Cancel, null)
                    .create();
            // Touching outside does not close the dialog, so it closes only through its buttons or
            // the back key; Cancel has no listener and just closes it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    private static void onPromptConfirmed(Context context, DialogInterface dialog, int which) {
        openNotificationSettings(context);
    }

    public static void openNotificationSettings(Context context) {
        SocialLauncher.startIntent(context, createNotificationSettingsIntent(context));
    }

    public static Intent createNotificationSettingsIntent(Context context) {
        Intent intent = new Intent();
        // Branch order matters. The RomChecker test comes first, so those ROMs get the app details
        // page even on API 26 and later. The API 21 branch sends the older "app_package" and
        // "app_uid" extras, and only when none of the three vendor checks match. Every other case
        // falls back to the app details page.
        if (RomChecker.needsAppDetailsSettings()) {
            setAppDetailsIntent(context, intent);
        } else if (AndroidVersion.isApi26OrLater()) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
        } else if (AndroidVersion.isApi21OrLater() && !RomChecker.hasOwnNotificationManager()
                && !RomChecker.hasOwnPermissionCenter() && !RomChecker.hasOwnSecurityCenter()) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            setAppDetailsIntent(context, intent);
        }
        return intent;
    }

    private static void setAppDetailsIntent(Context context, Intent intent) {
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
    }
}
