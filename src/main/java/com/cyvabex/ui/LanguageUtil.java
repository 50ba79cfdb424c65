/*
 * Lets the user pick an app language, stores the choice in the default SharedPreferences and
 * applies it to a context's resources. Each choice is a code of the form language;COUNTRY, or
 * "auto" to follow the system. getSavedLocale turns the stored code into a Locale, and
 * updateLocale pushes that Locale into the JVM default and the resource configuration.
 * getCurrentLanguageName maps the stored code back to a display name through the same list that
 * getLanguageList builds.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

import com.cyvabex.R;
import com.zenrimex.cyvabex.utils.AndroidVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageUtil {

    /**
     * One selectable entry that pairs a stored code with a display name taken from the app's
     * strings.
     */
    public static class LanguageOption {
        String name;
        String code;

        public LanguageOption(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Builds a fresh list on each call, with "auto" first. These codes must match what
     * saveLanguage stores for getCurrentLanguageName to find them. Every code except "auto" needs
     * a ';' so that getSavedLocale can split it.
     */
    public static List<LanguageOption> getLanguageList(Context ct) {
        List<LanguageOption> list = new ArrayList<>();

        LanguageUtil.LanguageOption auto = new LanguageUtil.LanguageOption("auto",
                ct.getString(R.string.Auto));
        list.add(auto);

        LanguageUtil.LanguageOption option = new LanguageUtil.LanguageOption("de;DE"
                , ct.getString(R.string.Germany));
        list.add(option);

        option = new LanguageUtil.LanguageOption("en;US", ct.getString(R.string.English));
        list.add(option);

        option = new LanguageUtil.LanguageOption("es;ES", ct.getString(R.string.Spanish));
        list.add(option);

        option = new LanguageUtil.LanguageOption("fr;FR", ct.getString(R.string.French));
        list.add(option);

        option = new LanguageUtil.LanguageOption("it;IT", ct.getString(R.string.Italian));
        list.add(option);

        option = new LanguageUtil.LanguageOption("nl;NL", ct.getString(R.string.Dutch));
        list.add(option);

        option = new LanguageUtil.LanguageOption("pt;PT", ct.getString(R.string.Portuguese));
        list.add(option);

        option = new LanguageUtil.LanguageOption("ru;RU", ct.getString(R.string.Russian));
        list.add(option);

        option = new LanguageUtil.LanguageOption("ar;AR", ct.getString(R.string.Arabic));
        list.add(option);

        option = new LanguageUtil.LanguageOption("zh;CN", ct.getString(R.string.Simple_Chinese));
        list.add(option);

        option = new LanguageUtil.LanguageOption("zh;TW", ct.getString(R.string.Traditional_Chinese));
        list.add(option);

        option = new LanguageUtil.LanguageOption("ja;JP", ct.getString(R.string.Japanese));
        list.add(option);

        option = new LanguageUtil.LanguageOption("ko;KR", ct.getString(R.string.Korean));
        list.add(option);

        option = new LanguageUtil.LanguageOption("hi;IN", ct.getString(R.string.Hindi));
        list.add(option);

        option = new LanguageUtil.LanguageOption("tr;TR", ct.getString(R.string.Turkish));
        list.add(option);

        option = new LanguageUtil.LanguageOption("vi;VI", ct.getString(R.string.Vietnamese));
        list.add(option);

        option = new LanguageUtil.LanguageOption("id;ID", ct.getString(R.string.Bahasa_Indonesia));
        list.add(option);

        return list;
    }


    public static void saveLanguage(Context context, String option) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("key_language", option).apply();
    }

    public static String getSavedLanguage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing saved, the app follows the system language.
        return sp.getString("key_language", "auto");
    }

    public static void applySavedLocale(Context context) {
        updateLocale(context, getSavedLocale(context));
    }

    public static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Changing the JVM default also affects Locale-dependent formatting outside these
        // resources.
        Locale.setDefault(locale);
        if (AndroidVersion.isApi24OrLater()) {
            LocaleList localeList = new LocaleList(locale);
            config.setLocales(localeList);
        } else if (AndroidVersion.isApi17OrLater()) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Layout direction follows the locale, so a right-to-left language such as Arabic mirrors
        // the layout.
        if (AndroidVersion.isApi17OrLater()) {
            config.setLayoutDirection(locale);
        }
        // updateConfiguration changes only this context's resources. Views that are already
        // inflated keep their text until they are recreated.
        resources.updateConfiguration(config, dm);
    }

    public static Locale getSavedLocale(Context context) {
        String code = getSavedLanguage(context);
        Locale locale;
        if (code.equals("auto")) {
            locale = getSystemLocale();
        } else {
            // "de;DE" splits into language de and country DE. A stored code without ';' would
            // throw here.
            String[] split = code.split(";");
            locale = new Locale(split[0], split[1]);
        }
        return locale;
    }

    public static Locale getSystemLocale() {
        // Resources.getSystem ignores the app's override from updateLocale, so "auto" resolves to
        // the device language even after another language was applied.
        Resources resources = Resources.getSystem();
        Configuration config = resources.getConfiguration();
        if (AndroidVersion.isApi24OrLater()) {
            // Only the first, highest-priority locale is used.
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    public static String getCurrentLanguageName(Context context) {
        List<LanguageOption> list = getLanguageList(context);
        String savedCode = getSavedLanguage(context);
        for (LanguageOption option : list) {
            if (TextUtils.equals(option.getCode(), savedCode)) {
                return option.getName();
            }
        }
        // A saved code that matches no entry yields an empty name.
        return "";
    }

}
