/*
 * Resolves which theme style the app uses and caches it. A stored theme key is mapped to a style
 * resource and loaded into a ThemeConfig. The result is checked against premium access, and the
 * code falls back to the default theme and clears the stored key when the key is unknown or the
 * check fails. Two lazily filled caches are replaced together by saveTheme and emptied by reset().
 * One shared instance is reached through getInstance().
 */
package com.zenrimex.cyvabex.theme;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.common.collect.Maps;
import com.cyvabex.R;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.AccountUtils;
import com.zenrimex.cyvabex.utils.Logger;

import java.util.Map;

public class ThemeManager {

    /**
     * Fixed when the class loads, so it follows meeting mode as it stood then; both possible
     * values are keys in themeIds.
     */
    public static final String DEFAULT_THEME = App.isMeetingMode() ? "localBlue" : "Classic Red";

    // Theme key -> theme style resource
    private static Map<Object, Object> themeIds = mapOf(
            "localBlack", R.style.Theme_Pure_Grey,
            "Classic Red", R.style.Theme_Pure_RoseRed,
            "localDeepOrange", R.style.Theme_Pure_DeepOrange,
            "localOrange", R.style.Theme_Pure_Orange,
            "localAmber", R.style.Theme_Pure_Yellow,
            "localGreen", R.style.Theme_Pure_LightGreen,
            "localDeepGreen", R.style.Theme_Pure_Green,
            "localLightBlue", R.style.Theme_Pure_LightBlue,
            "localBlue", R.style.Theme_Pure_Blue,
            "localIndigo", R.style.Theme_Pure_Indigo,
            "localPurple", R.style.Theme_Pure_Mint,
            "localdelicatePurple", R.style.Theme_Pure_Lavender,
            "localPink", R.style.Theme_Pure_Pink,
            "localDeepPink", R.style.Theme_Pure_Magenta,
            "Pure", R.style.Theme_Personality_Material,
            "Blue Whale", R.style.Theme_Personality_Sea,
            "Chase", R.style.Theme_Personality_Happiness,
            "Christmas", R.style.Theme_Personality_Christmas,
            "Rats", R.style.Theme_Personality_Rats
    );

    // Builds the key -> value map from alternating keys and values.
    private static Map<Object, Object> mapOf(Object... keysAndValues) {
        Map<Object, Object> map = Maps.newHashMap();
        // The i + 1 bound drops a trailing key with no value; a repeated key keeps its last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Kept apart from globalTheme because it is filled only from a context that unwraps to an
     * activity.
     */
    private ThemeConfig activityTheme;
    private ThemeConfig globalTheme;

    public ThemeConfig loadTheme(Context context) {
        String themeKey = ProfileManager.getInstance(context).getTheme();
        if (!isValidKey(themeKey)) {
            Logger.error("ThemeManager", "Not valid theme key:" + themeKey);
            // Clears the stored key so the bad value is not read again; this call uses the default
            // instead.
            ProfileManager.getInstance(context).setTheme("");
            themeKey = DEFAULT_THEME;
        }

        // The key is known valid here, so get never returns null and the unboxing cast succeeds.
        int id = (int) themeIds.get(themeKey);
        ThemeConfig theme = new ThemeConfig(context, id);
        if (!PremiumGuard.canUseTheme(context, theme)) {
            Logger.info("ThemeManager", "Vip time is up:" + themeKey);
            ProfileManager.getInstance(context).setTheme("");
            return new ThemeConfig(context, (int) themeIds.get(DEFAULT_THEME));
        } else {
            return theme;
        }
    }

    public ThemeConfig getActivityTheme(Context context, String fromTag) {
        if (activityTheme == null) {
            // Without an activity, the global theme is returned and activityTheme stays null, so a
            // later call with an activity still loads it.
            if (AccountUtils.unwrapActivity(context) == null) {
                Logger.error("ThemeManager", "Init activity theme from " + fromTag + " " + "fail, invalid context");
                return getGlobalTheme(context);
            }
            Logger.info("ThemeManager", "Init activity theme from " + fromTag + ", nightMode=" + AppCompatDelegate.getDefaultNightMode() +", isNight=" + context.getResources().getBoolean(R.bool.isDark));
            activityTheme = loadTheme(context);
        }
        return activityTheme;
    }

    public ThemeConfig getGlobalTheme(Context context) {
        if (globalTheme == null) {
            globalTheme = loadTheme(context);
        }
        return globalTheme;
    }

    public void saveTheme(Context context, ThemeConfig theme) {
        String themeKey = theme.getThemeKey();
        if (!isValidKey(themeKey)) {
            return;
        }

        // Skips the write only when both caches already hold this key; if either differs, both
        // caches and the stored key are set.
        if (activityTheme != null && TextUtils.equals(activityTheme.getThemeKey(), themeKey)
                && globalTheme != null && TextUtils.equals(globalTheme.getThemeKey(), themeKey)) {
            return;
        }

        ProfileManager profileManager = ProfileManager.getInstance(context);
        activityTheme = theme;
        globalTheme = theme;
        profileManager.setTheme(theme.getThemeKey());
    }

    public boolean isDarkTheme(Context context, String fromTag) {
        ThemeConfig themeConfig = getActivityTheme(context, fromTag);
        // Only theme id 1012 counts as dark; it is also one of isPureId's values.
        return themeConfig.getThemeId() == 1012;
    }

    /**
     * The next getActivityTheme or getGlobalTheme call reloads from the stored key.
     */
    public void reset() {
        activityTheme = null;
        globalTheme = null;
    }

    /**
     * Fourteen fixed ids: 1000 to 1014 without 1006.
     */
    public boolean isPureId(int themeId) {
        return themeId == 1000
                || themeId == 1001
                || themeId == 1002
                || themeId == 1003
                || themeId == 1004
                || themeId == 1005
                || themeId == 1007
                || themeId == 1014
                || themeId == 1008
                || themeId == 1009
                || themeId == 1010
                || themeId == 1011
                || themeId == 1012
                || themeId == 1013;
    }

    public boolean isPersonalityId(int themeId) {
        return themeId == 12
                || themeId == 13
                || themeId == 14
                || themeId == 15
                || themeId == 16;
    }

    /**
     * A null or unknown key returns false; HashMap accepts a null lookup.
     */
    public static boolean isValidKey(String key) {
        return themeIds.containsKey(key);
    }

    public static ThemeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance() first touches this class, and class
     * initialization runs once, so all callers share one instance.
     */
    private static class InstanceHolder {
        private static final ThemeManager INSTANCE = new ThemeManager();
    }

}
