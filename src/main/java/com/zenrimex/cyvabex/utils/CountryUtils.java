package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import java.util.Locale;

/**
 * The user's country as an upper-case ISO code, for the server's offer and statistics requests.
 */
public class CountryUtils {

    /**
     * The first one set of: profile country, phone country, device country, SIM country, locale
     * country. Empty when none is known.
     */
    public static String getCountry(JTProfileManager profile, Context context) {
        String country = profile.getProfile().getCountry();
        if (TextUtils.isEmpty(country)) {
            country = profile.getPhoneCountry();
        }
        if (TextUtils.isEmpty(country)) {
            country = profile.getDeviceCountry();
        }
        if (TextUtils.isEmpty(country)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }
}
