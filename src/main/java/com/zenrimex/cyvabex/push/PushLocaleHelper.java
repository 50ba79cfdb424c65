/*
 * Reduces the saved app locale to the push language "en" or "cn", with "cn" as the fallback for
 * every other language.
 */
package com.zenrimex.cyvabex.push;

import android.content.Context;

import com.cyvabex.ui.LanguageUtil;

import java.util.Locale;

public class PushLocaleHelper {
    public static String getPushLanguage(Context context) {
        String pushLanguage = "cn";
        Locale locale = LanguageUtil.getSavedLocale(context);
        String language = locale.getLanguage().toLowerCase();
        if ("zh".equals(language)) {
            // Chinese is told apart by country: zh-CN yields "cn", while zh-TW yields "tw", fails
            // the check and falls back to "cn".
            String country = locale.getCountry().toLowerCase();
            language = country;
        }
        if ("cn".equals(language) || "en".equals(language)) {
            pushLanguage = language;
        }
        return pushLanguage;
    }
}
