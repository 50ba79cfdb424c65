/*
 * Collects the signed-in profile, display, locale, version, subscription, theme, call credit and
 * ad state into one JSONObject. Most values are written as strings. hdPlus is an int, closeAds is
 * a boolean, and showRedDot is a nested object. The country falls back step by step when a source
 * is empty.
 */
package com.zenrimex.cyvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.RateHelper;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.AdPlacements;
import com.zenrimex.cyvabex.settings.TrafficModeActivity;
import com.zenrimex.cyvabex.ui.out.CreditManager;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoJson {

    public static JSONObject buildUserInfoJson(Context context) throws JSONException {
        // The height is in dp. For an Activity, a nonzero notch height replaces the status bar
        // height.
        int statusHeight = DensityUtils.pxToDp(context, StatusBarUtils.getStatusBarHeight(context));
        if (context instanceof Activity) {
            int notch = DensityUtils.pxToDp(context, StatusBarUtils.getNotchHeight((Activity) context));
            if (notch != 0) statusHeight = notch;
        }

        ProfileManager profile = ProfileManager.getInstance(context);
        // country: profile, then phone number, then SIM, then default
        String country = profile.getCountry();
        // TextUtils.isEmpty treats null and "" alike, so either one moves on to the next source.
        if (TextUtils.isEmpty(country)) {
            country = profile.getPhoneCountry();
            if (TextUtils.isEmpty(country)) {
                country = UiUtils.getSimCountryIso(context);
                if (TextUtils.isEmpty(country)) {
                    country = CountryManager.getDefaultCountryCode();
                }
            }
        }

        JSONObject json = new JSONObject();
        json.put("uid", profile.getUid());
        json.put("name", profile.getDisplayName());
        json.put("nickname", profile.getNickName());
        json.put("cyvabexId", profile.getUserName());
        json.put("phone", profile.getPhoneNumber());
        json.put("thumbnailUrl", profile.getThumbnailUrl());
        json.put("avatarUrl", profile.getHdAvatarUrl());
        json.put("country", country);
        json.put("deviceCountry", profile.getDeviceCountry());
        json.put("phoneCountry", profile.getPhoneCountry());
        json.put("countryCode", profile.getCountryCode());
        json.put("gender", profile.getGender());
        // Appending "" makes this and the other "+ \"\"" fields JSON strings rather than numbers.
        json.put("birthday", profile.getBirthday() + "");
        json.put("statusBarHeight", statusHeight + "");
        json.put("language", LanguageUtil.getSavedLocale(context).toString());
        json.put("deviceLanguage", LanguageUtil.getSystemLocale().toString());
        json.put("os", AndroidVersion.getSdkVersion() + "");
        // The same version code appears twice: with an "android." prefix here and bare in
        // versionCode.
        json.put("version", "android." + UiUtils.getVersionCode(context));
        json.put("versionCode", UiUtils.getVersionCode(context) + "");
        json.put("isKids", App.isKidsMode() ? "1" : "0");
        json.put("channel", UiUtils.getMetaData(context, "UMENG_CHANNEL"));
        json.put("myFamilyDue", profile.getMyFamilyDue() + "");
        json.put("familyDue", profile.getFamilyDue() + "");
        json.put("premiumDue", profile.getPremiumDue() + "");
        json.put("plusDue", profile.getPlusDue() + "");
        // Read from a boolean resource, so it follows the resource set the current configuration
        // selects.
        json.put("isDark", context.getResources().getBoolean(R.bool.isDark) ? "1" : "0");
        json.put("outCallCoins", CreditManager.getFormattedCredit());
        // bit flags: 1 and 2 set when the respective traffic mode is 0
        int hdPlus = 0 | (TrafficModeActivity.getWifiTrafficMode(context) == 0 ? 1 : 0) |
                (TrafficModeActivity.getCellularTrafficMode(context) == 0 ? 2 : 0);
        // For example, a wifi mode of 0 and a cellular mode of 1 give 1, and both at 0 give 3.
        json.put("hdPlus", hdPlus);
        json.put("closeAds", profile.isCloseAds());
        // Written as {"rateus": true|false}.
        json.put("showRedDot", new JSONObject().put("rateus", RateHelper.shouldShowRate(context)));
        boolean hideAdUnit = false;
        // hideAdUnit is "1" when isAdAvailable returns true. Any Throwable from that check leaves
        // it "0".
        try {
            hideAdUnit = AdPlacements.isAdAvailable(context);
        } catch (Throwable ignore) {
        }
        json.put("hideAdUnit", hideAdUnit ? "1" : "0");

        return json;
    }

}
