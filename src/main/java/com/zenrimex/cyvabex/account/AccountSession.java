package com.zenrimex.cyvabex.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.AppPrefs;

/**
 * The signed-in account and the settings kept per account. Each account's settings live in
 * their own preferences file, so another sign-in starts from the defaults.
 */
public class AccountSession {
    private static final String KEY_LOGGED_IN = "account_logged_in";

    private static Context context() {
        return App.getInstance();
    }

    /**
     * The signed-in user's uid, or "" when nobody is signed in.
     */
    public static String getAccountId() {
        if (TextUtils.isEmpty(AppPrefs.getLoginedUser(context()))) {
            return "";
        }
        String uid = ProfileManager.getInstance(context()).getUid();
        return uid == null ? "" : uid;
    }

    public static boolean isSignedIn() {
        return MtcDelegate.isLoggedIn() || AppPrefs.getPrefs(context()).getBoolean(KEY_LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        AppPrefs.getPrefs(context()).edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    /**
     * Reopens the last account in the client when none is signed in.
     */
    public static void ensureSession() {
        if (!isSignedIn()) {
            MtcDelegate.openLast(context());
        }
    }

    /**
     * Kids accounts may not read the device contacts.
     */
    public static boolean isContactsRestricted() {
        return App.isKidsMode();
    }

    public static boolean isPrivacyPolicyAgreed() {
        return AppPrefs.isTermsAccepted(context());
    }

    public static String getRouter() {
        return AppPrefs.getRouterServer(context());
    }

    public static void saveRouter(String router) {
        AppPrefs.setRouterServer(context(), router);
    }

    // ---- per-account settings ----

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("account_" + getAccountId(), Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
