/*
 * Stores the chosen night mode in default shared preferences under "dayNight" and applies it
 * through AppCompatDelegate. Until a choice is saved, a default based on the API level is used.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

public class DayNightUtils {

    /**
     * 应用日夜间模式。
     */
    public static void applyDayNight(Context context) {
        int mode = loadDayNight(context);
        // Skips setting the mode when it already matches the current one.
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    public static void saveDayNight(Context context, int mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("dayNight", mode).apply();
    }

    public static int loadDayNight(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("dayNight", defaultDayNight());
    }

    /**
     * API 29 or later, or API 28 on a ROM that RomChecker flags, follows the system setting. Every
     * other case falls back to switching based on battery saver.
     */
    public static int defaultDayNight() {
        return AndroidVersion.isApi29OrLater() || (AndroidVersion.isApi28OrLater() && RomChecker.isSpecialRom())
                ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
    }
}
