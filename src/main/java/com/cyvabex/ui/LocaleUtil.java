package com.cyvabex.ui;

import com.zenrimex.cyvabex.App;

import java.util.Locale;

/**
 * The locales the app sends to its servers: the one chosen in the app and the device's.
 */
public class LocaleUtil {

    /**
     * The language chosen in the app settings, or the device's when set to automatic.
     */
    public static Locale getLocale() {
        return LanguageUtil.getSavedLocale(App.getInstance());
    }

    public static Locale currentLocale() {
        return getLocale();
    }

    public static Locale getDeviceLocale() {
        return LanguageUtil.getSystemLocale();
    }
}
