/*
 * Picks, from a fixed ordered list of vendor guides, the first one whose settings screen exists
 * and whose prompt has not yet been shown, records it as shown and lets it post its guide message.
 * It does the same for two notification-settings guides that are gated on ROM checks. Each "shown"
 * flag lives in the default SharedPreferences, so a prompt that has been posted is not offered
 * again unless those preferences are cleared. There is no instance state, and callers only need a
 * Context.
 */
package com.zenrimex.cyvabex.autostart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.guide.NewNotificationSettingsGuide;
import com.zenrimex.cyvabex.calllog.guide.NotificationSettingsGuide;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.settings.NotificationSettingsHelper;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.RomChecker;
import com.cyvabex.ui.UiUtils;

public class AutoStartGuides {

    /**
     * Preference keys whose true value records that the matching prompt has already been posted.
     */
    private static String notificationsKey = "key_notifications_settings_clicked";
    private static String newNotificationsKey = "key_new_notifications_settings_clicked";
    private static String drawOverlaysKey = "key_draw_overlays_settings_clicked";

    /**
     * Order matters: the loops stop at the first guide that qualifies, so a device where several
     * vendor screens resolve gets only the earliest one's prompt.
     */
    private static final OemGuide[] guides = new OemGuide[]{
            new SamsungSmartManagerGuide(),
            new SamsungLoolGuide(),
            new SamsungSmCnGuide(),
            new HuaweiBootGuide(),
            new VivoGuide(),
            new OtherOemGuide(),
            new ExtraOemGuide(),
            new ColorOsGuide()
    };

    /**
     * Every OemGuide uses the same auto-start preference key, so once any guide marks it,
     * shouldShowAutoStart is false for all of them and later calls do nothing. shouldShowAutoStart
     * is tested first, so the intent lookup is skipped once the flag is set.
     */
    public static void showFirstGuide(Context context) {
        for (OemGuide guide : guides) {
            if (guide.shouldShowAutoStart(context) && guide.isAutoStartRequired(context)) {
                guide.markAutoStartClicked(context);
                break;
            }
        }
    }

    /**
     * Same first-match walk for the manager prompt; only guides that override isManagerRequired
     * can match, since the base version returns false.
     */
    public static void showManagerGuide(Context context) {
        for (OemGuide guide : guides) {
            if (guide.shouldShowManager(context) && guide.isManagerRequired(context)) {
                guide.markManagerClicked(context);
                break;
            }
        }
    }

    /**
     * Three gates run in order: the prompt was not shown before, the ROM is one of the listed
     * vendors, and the settings intent resolves. The flag is written only after all three pass, so
     * a device that fails a gate is checked again on the next call.
     */
    public static void showNotificationsGuide(Context context) {
        if (!shouldShowNotifications(context)) {
            return;
        }
        if (!isNotificationSupported()) {
            return;
        }
        Intent intent = NotificationSettingsHelper.createNotificationSettingsIntent(context);
        if (!UiUtils.canResolveIntent(context, intent)) {
            return;
        }
        markNotificationsClicked(context);
        MessageManager.sendSystemGuide(new NotificationSettingsGuide(context));
    }

    /**
     * Unlike showNotificationsGuide, no intent is resolved here; the flag is set as soon as the
     * ROM check passes.
     */
    public static void showNewNotificationsGuide(Context context) {
        if (!shouldShowNewNotifications(context)) {
            return;
        }
        if (!isNewNotificationSupported()) {
            return;
        }
        markNewNotificationsClicked(context);
        MessageManager.sendSystemGuide(new NewNotificationSettingsGuide(context));
    }

    private static void markNotificationsClicked(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(notificationsKey, true).apply();
    }

    private static boolean shouldShowNotifications(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return !pref.getBoolean(notificationsKey, false);
    }

    private static void markNewNotificationsClicked(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(newNotificationsKey, true).apply();
    }

    private static boolean shouldShowNewNotifications(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return !pref.getBoolean(newNotificationsKey, false);
    }

    private static boolean isNotificationSupported() {
        return RomChecker.isHuawei()
                || RomChecker.isXiaomi()
                || RomChecker.isOppo()
                || RomChecker.isVivo()
                || RomChecker.isSamsung();
    }

    /**
     * ColorOS counts only on API 28 or later and only when App.isPaidMode() is true; Huawei and
     * Xiaomi need no version check.
     */
    private static boolean isNewNotificationSupported() {
        return RomChecker.isHuawei()
                || RomChecker.isXiaomi()
                || (RomChecker.isColorOs() && AndroidVersion.isApi28OrLater() && App.isPaidMode());
    }

    public static void clearGuides(Context context) {
    }
}
