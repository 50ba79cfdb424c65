package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenrimex.cyvabex.App;

/**
 * Notification permission state for the permission guide. On ROMs that hide notifications
 * behind a setting of their own, the extra setup stays pending until the user has been sent to
 * it once.
 */
public class NotificationSettings {

    private static final String KEY_EXTRA_SETUP_DONE = "notification_extra_setup_done";

    public static boolean isEnabled(Context context) {
        return NotificationSettingsHelper.isNotificationEnabled(context);
    }

    public static Intent intent(Context context) {
        return NotificationSettingsHelper.createNotificationSettingsIntent(context);
    }

    public static boolean isExtraSetupNeeded() {
        return !PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getBoolean(KEY_EXTRA_SETUP_DONE, false);
    }

    public static void markSetupDone() {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putBoolean(KEY_EXTRA_SETUP_DONE, true)
                .apply();
    }
}
