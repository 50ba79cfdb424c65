/*
 * Tracks whether the installed version is current, has an optional update, or must update.
 * checkVersionInBackground runs checkVersion now and again whenever ConfigManager notifies its
 * listeners. Each run compares the installed versionName with the channel's NewVersion_ config
 * value and the forced version, stores the results in default shared preferences, and tells the
 * listeners 2 for a forced update, 1 for a newer version, or 0 otherwise. The other public checks
 * read those stored strings, so they reflect the last completed run.
 */
package com.zenrimex.cyvabex.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zenrimex.cyvabex.config.ConfigManager;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.NotificationChannels;
import com.cyvabex.ui.UiUtils;

import java.util.ArrayList;

public class VersionChecker {

    /**
     * Adds and removals are posted to MtcDelegate.handler instead of being made inline, so they
     * take effect only when that handler runs the task.
     */
    private static ArrayList<VersionListener> listeners = new ArrayList<>();

    public static void addListener(final VersionListener listener) {
        MtcDelegate.handler.post(() -> addToListeners(listener));
    }

    private static void addToListeners(VersionListener listener) {
        // Duplicate registrations are ignored, so each listener is called once per check.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(final VersionListener listener) {
        MtcDelegate.handler.post(() -> removeFromListeners(listener));
    }

    private static void removeFromListeners(VersionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads only the stored forced version, so it is false until some checkVersion run has saved
     * one; an empty stored value sorts lowest and also gives false.
     */
    public static boolean isUpdateRequired(Context context) {
        return isForcedVersionOutdated(context);
    }

    /**
     * Example: installed "2.3" and stored "2.10" compare 2 = 2, then 10 > 3, so this returns
     * "2.10"; a stored "2.3.0" pads to equal and gives null.
     */
    public static String getNewVersionAvailable(Context context) {
        String cur = getCurrentVersionName(context);
        if (TextUtils.isEmpty(cur)) {
            return null;
        }
        String newVer = getSavedNewVersion(context);
        if (TextUtils.isEmpty(newVer)) {
            return null;
        }
        if (compareVersions(newVer, cur) <= 0) {
            return null;
        }
        return newVer;
    }

    public static void setIgnoredVersion(Context context, String version) {
        saveIgnoredVersion(context, version);
    }

    /**
     * An empty version always counts as ignored; otherwise it is ignored when the stored version
     * is equal or higher, so ignoring "3.1" hides "3.0" and "3.1" but not "3.2".
     */
    public static boolean isVersionIgnored(Context context, String version) {
        if (TextUtils.isEmpty(version)) return true;
        String ignoredVersion = getIgnoredVersion(context);
        if (TextUtils.isEmpty(ignoredVersion)) {
            return false;
        }
        return compareVersions(ignoredVersion, version) >= 0;
    }

    public static void checkVersionInBackground(Context context) {
        // Runs once now with whatever config is present, then again each time ConfigManager
        // notifies, which picks up freshly fetched values.
        ConfigManager.getInstance().addListener(() -> doCheckVersion(context));
        checkVersion(context);
    }

    private static void doCheckVersion(Context context) {
        checkVersion(context);
    }

    private static void checkVersion(Context context) {
        String curVersion = getCurrentVersionName(context);
        if (TextUtils.isEmpty(curVersion)) {
            return;
        }
        String newVersion = ConfigManager.getInstance().
                getConfig("NewVersion_" + UiUtils.getMetaData(context, "APP_CHANNEL"));
        String forcedVersion = ConfigManager.getInstance().getForcedVersion();
        // Stored before any comparison; getNewVersionAvailable does its own comparison when it
        // reads the value back.
        saveNewVersion(context, newVersion);
        // The forced check comes first. Example: installed "1.2", forced "1.5" and new "2.0" give
        // 2 and store "1.5"; with the forced version empty the same run gives 1.
        if (!TextUtils.isEmpty(forcedVersion) && compareVersions(curVersion, forcedVersion) < 0) {
            saveForcedVersion(context, forcedVersion);
            notifyListeners(2);
        } else if (!TextUtils.isEmpty(newVersion) && compareVersions(curVersion, newVersion) < 0) {
            // Clearing the stored forced version in both other branches is what makes
            // isUpdateRequired false again after an upgrade.
            saveForcedVersion(context, "");
            notifyListeners(1);
        } else {
            saveForcedVersion(context, "");
            notifyListeners(0);
        }
    }

    public static void showForceUpdateNotification(Context context) {
        NotificationCompat.Builder builder = NotificationChannels.buildNotification(context, 0);
        // Auto-cancels on tap; the tap sends the update_action broadcast with a market link for
        // this package and does not open an activity.
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_notify_icon);
        String contentTitle = context.getString(R.string.Forced_update_title,
                MtcDelegate.getAppName());
        builder.setContentTitle(contentTitle);
        String contentText = context.getString(R.string.Forced_update_content,
                MtcDelegate.getAppName());
        builder.setContentText(contentText);

        Intent intent = new Intent("com.zenrimex.cyvabex.update_action");
        intent.putExtra("extra_url", "market://details?id=" + context.getPackageName());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing broadcast PendingIntent with
        // request code 0, and FLAG_IMMUTABLE stops receivers from changing the intent.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(contentTitle);
        bigTextStyle.bigText(contentText);
        builder.setStyle(bigTextStyle);

        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same fixed id is used in cancelUpdateNotification, so posting again replaces this
        // notification and cancelling removes it.
        int id = 190736;
        nm.notify(id, builder.build());

        AnalyticsHelper.onEvent(context, "update_notification", null);
    }

    public static void cancelUpdateNotification(Context context) {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = 190736;
        nm.cancel(id);
    }

    private static void saveForcedVersion(Context context, String ver) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString("VersionCheckerForcedVersionCode", ver).apply();
    }

    private static boolean isForcedVersionOutdated(Context context) {
        String forcedVer = PreferenceManager.getDefaultSharedPreferences(context).
                getString("VersionCheckerForcedVersionCode", "");
        String cur = getCurrentVersionName(context);
        // With no stored forced version the empty string sorts lowest, so the result is false.
        return compareVersions(cur, forcedVer) < 0;
    }

    private static void saveNewVersion(Context context, String ver) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString("VersionCheckerNewVersion", ver).apply();
    }

    private static String getSavedNewVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString("VersionCheckerNewVersion", "");
    }

    private static void saveIgnoredVersion(Context context, String ver) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString("VersionCheckerIgnoredVersion", ver).apply();
    }

    private static String getIgnoredVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString("VersionCheckerIgnoredVersion", "");
    }

    private static String getCurrentVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A lookup failure or a null versionName becomes "", which checkVersion and
        // getNewVersionAvailable treat as unknown and stop on.
        return version == null ? "" : version;
    }

    private static void notifyListeners(int result) {
        for (VersionListener l : listeners) {
            l.onVersionResult(result);
        }
    }

    // Compares dotted version strings part by part; an empty string sorts lowest.
    private static int compareVersions(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b) ? 0 : -1;
        }
        if (TextUtils.isEmpty(b)) {
            return 1;
        }
        String[] aSplit = a.split("\\.");
        String[] bSplit = b.split("\\.");
        int max = Math.max(aSplit.length, bSplit.length);
        for (int i = 0; i < max; i++) {
            // Missing trailing parts count as 0, so "1" equals "1.0" and "1.0.1" is higher than
            // "1.0".
            int aInt = i >= aSplit.length ? 0 : parseVersionPart(aSplit[i]);
            int bInt = i >= bSplit.length ? 0 : parseVersionPart(bSplit[i]);
            int value = Integer.valueOf(aInt).compareTo(bInt);
            if (value != 0) {
                return value;
            }
        }
        return 0;
    }

    // Reads the leading digits of a version part, e.g. 3 from "3-beta"; 0 when there are none.
    private static int parseVersionPart(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        try {
            // A run of digits too long for an int throws NumberFormatException and falls back to
            // 0.
            return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public interface VersionListener {

        void onVersionResult(int result);
    }
}
