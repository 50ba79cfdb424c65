/*
 * Static getters and setters over one private preferences file, each pair bound to one key
 * constant and grouped as account, router, device, message and one-time tip values. Every call
 * reopens the file through getPrefs. Every write applies asynchronously, so a written value reads
 * back at once in this process while the disk write may lag. Getters fall back to fixed defaults
 * (null, "", 0 or false) for keys never written, which is how the tips and counters start.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * App-wide settings that outlive a sign-in: the opened account, its token, the router and the
 * one-time tips, kept in one preferences file.
 */
public class AppPrefs {
    /**
     * Renaming the file or any key below leaves values already saved under the old name unread.
     */
    private static final String PREFS_NAME = "app_prefs";

    private static final String KEY_LOGINED_USER = "logined_user";
    // Nothing stores a token apart from the opened account: the account is the token App checks.
    private static final String KEY_TOKEN = KEY_LOGINED_USER;
    private static final String KEY_SESSION_KEY = "session_key";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_BUSINESS_LOGGED_IN = "business_logged_in";
    private static final String KEY_ROUTER_SERVER = "router_server";
    private static final String KEY_ROUTER_OVERRIDE = "router_override";
    private static final String KEY_TERMS_ACCEPTED = "terms_accepted";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEY_CAMERA_STRATEGY = "camera_strategy";
    private static final String KEY_CAMERA_API = "camera_api";
    private static final String KEY_IM_RINGTONE = "im_ringtone";
    private static final String KEY_IM_INITIALIZED = "im_initialized";
    private static final String KEY_OVERLAY_TIP_SHOWN = "overlay_tip_shown";
    private static final String KEY_PERMISSION_DIALOG_SHOWN = "permission_dialog_shown";
    private static final String KEY_NIGHT_VISION_TIP_SHOWN = "night_vision_tip_shown";
    private static final String KEY_STICKER_HINT_SHOWN = "sticker_hint_shown";
    private static final String KEY_GROUP_SHARE_PROMPT_SHOWN = "group_share_prompt_shown";
    private static final String KEY_LAST_AUTH_TIME = "last_auth_time";
    private static final String KEY_KIDS_NOTICE_SHOWN_TIME = "kids_notice_shown_time";
    private static final String KEY_DELAY_REPORT_COUNT = "delay_report_count";

    /**
     * Goes through the application context, so any context of the app, e.g. an activity, reaches
     * the same file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- account ----

    /**
     * The account opened in the client, e.g. "3)alice"; null when none is open.
     */
    public static String getLoginedUser(Context context) {
        return getPrefs(context).getString(KEY_LOGINED_USER, null);
    }

    public static void setLoginedUser(Context context, String user) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getLoginedUser already sees the new user. Storing null removes the entry, so
        // getLoginedUser goes back to null.
        getPrefs(context).edit().putString(KEY_LOGINED_USER, user).apply();
    }

    public static String getToken(Context context) {
        // Reads the opened account's entry, so it returns the same value as getLoginedUser, e.g.
        // "3)alice".
        return getPrefs(context).getString(KEY_TOKEN, null);
    }

    public static void setToken(Context context, String token) {
        // Writes that same entry, so the stored token becomes what getLoginedUser returns next.
        getPrefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static void setSessionKey(Context context, String sessionKey) {
        getPrefs(context).edit().putString(KEY_SESSION_KEY, sessionKey).apply();
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        getPrefs(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    public static void setBusinessLoggedIn(Context context, boolean loggedIn) {
        getPrefs(context).edit().putBoolean(KEY_BUSINESS_LOGGED_IN, loggedIn).apply();
    }

    /**
     * False until setTermsAccepted runs; nothing in this class sets it back.
     */
    public static boolean isTermsAccepted(Context context) {
        return getPrefs(context).getBoolean(KEY_TERMS_ACCEPTED, false);
    }

    public static void setTermsAccepted(Context context) {
        getPrefs(context).edit().putBoolean(KEY_TERMS_ACCEPTED, true).apply();
    }

    public static long getLastAuthTime(Context context) {
        // 0 when no time was ever stored.
        return getPrefs(context).getLong(KEY_LAST_AUTH_TIME, 0);
    }

    public static void setLastAuthTime(Context context, long time) {
        // The time is stored as given, so its unit is whatever the caller uses.
        getPrefs(context).edit().putLong(KEY_LAST_AUTH_TIME, time).apply();
    }

    // ---- router ----

    public static String getRouterServer(Context context) {
        // An unset value gives "" here but null from getRouterOverride; isRouterOverridden treats
        // both null and "" as no override.
        return getPrefs(context).getString(KEY_ROUTER_SERVER, "");
    }

    public static void setRouterServer(Context context, String router) {
        getPrefs(context).edit().putString(KEY_ROUTER_SERVER, router).apply();
    }

    /**
     * A router set in the environment settings replaces the built-in one.
     */
    public static boolean isRouterOverridden(Context context) {
        return !TextUtils.isEmpty(getRouterOverride(context));
    }

    public static String getRouterOverride(Context context) {
        return getPrefs(context).getString(KEY_ROUTER_OVERRIDE, null);
    }

    // ---- devices ----

    public static int getKeyboardHeight(Context context) {
        // 0 until a height has been stored.
        return getPrefs(context).getInt(KEY_KEYBOARD_HEIGHT, 0);
    }

    public static void setKeyboardHeight(Context context, int height) {
        getPrefs(context).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    /**
     * 0 chooses automatically, 1 the camera API, 2 camera2.
     */
    public static int getCameraStrategy(Context context) {
        return getPrefs(context).getInt(KEY_CAMERA_STRATEGY, 0);
    }

    public static void setCameraStrategy(Context context, int strategy) {
        // The value is stored without a range check, so anything other than 0, 1 or 2 is kept as
        // given.
        getPrefs(context).edit().putInt(KEY_CAMERA_STRATEGY, strategy).apply();
    }

    /**
     * The camera API last used: 1 camera, 2 camera2, 0 none yet.
     */
    public static int getCameraApi(Context context) {
        return getPrefs(context).getInt(KEY_CAMERA_API, 0);
    }

    public static void setCameraApi(Context context, int api) {
        getPrefs(context).edit().putInt(KEY_CAMERA_API, api).apply();
    }

    // ---- messages ----

    /**
     * The message ringtone setting as JSON.
     */
    public static String getImRingtone(Context context) {
        // null when no ringtone setting was stored.
        return getPrefs(context).getString(KEY_IM_RINGTONE, null);
    }

    public static void setImRingtone(Context context, String json) {
        getPrefs(context).edit().putString(KEY_IM_RINGTONE, json).apply();
    }

    public static boolean isImInitialized(Context context) {
        // False until setImInitialized runs once; this flag only ever turns true here.
        return getPrefs(context).getBoolean(KEY_IM_INITIALIZED, false);
    }

    public static void setImInitialized(Context context) {
        getPrefs(context).edit().putBoolean(KEY_IM_INITIALIZED, true).apply();
    }

    public static int getDelayReportCount(Context context) {
        // Starts at 0, and the setter stores the caller's count as is, so incrementing is up to
        // the caller.
        return getPrefs(context).getInt(KEY_DELAY_REPORT_COUNT, 0);
    }

    public static void setDelayReportCount(Context context, int count) {
        getPrefs(context).edit().putInt(KEY_DELAY_REPORT_COUNT, count).apply();
    }

    // ---- one-time tips ----

    public static boolean shouldShowOverlayTip(Context context) {
        // Inverted flag: true until setOverlayTipShown has run, then false for good.
        return !getPrefs(context).getBoolean(KEY_OVERLAY_TIP_SHOWN, false);
    }

    public static void setOverlayTipShown(Context context) {
        getPrefs(context).edit().putBoolean(KEY_OVERLAY_TIP_SHOWN, true).apply();
    }

    public static boolean shouldShowPermissionDialog(Context context) {
        // Same pattern: true until markPermissionDialogShown stores the flag.
        return !getPrefs(context).getBoolean(KEY_PERMISSION_DIALOG_SHOWN, false);
    }

    public static void markPermissionDialogShown(Context context) {
        getPrefs(context).edit().putBoolean(KEY_PERMISSION_DIALOG_SHOWN, true).apply();
    }

    public static boolean isNightVisionTipShown(Context context) {
        // Unlike the two above, these flags read true once shown, so callers negate them to decide
        // whether to show.
        return getPrefs(context).getBoolean(KEY_NIGHT_VISION_TIP_SHOWN, false);
    }

    public static void markNightVisionTipShown(Context context) {
        getPrefs(context).edit().putBoolean(KEY_NIGHT_VISION_TIP_SHOWN, true).apply();
    }

    public static boolean isStickerHintShown(Context context) {
        return getPrefs(context).getBoolean(KEY_STICKER_HINT_SHOWN, false);
    }

    public static void markStickerHintShown(Context context) {
        getPrefs(context).edit().putBoolean(KEY_STICKER_HINT_SHOWN, true).apply();
    }

    public static boolean hasShownGroupSharePrompt(Context context) {
        return getPrefs(context).getBoolean(KEY_GROUP_SHARE_PROMPT_SHOWN, false);
    }

    public static void markGroupSharePromptShown(Context context) {
        getPrefs(context).edit().putBoolean(KEY_GROUP_SHARE_PROMPT_SHOWN, true).apply();
    }

    public static long getKidsNoticeShownTime(Context context) {
        // 0 when the notice was never shown; otherwise it is whatever time the caller passed.
        return getPrefs(context).getLong(KEY_KIDS_NOTICE_SHOWN_TIME, 0);
    }

    public static void setKidsNoticeShownTime(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_KIDS_NOTICE_SHOWN_TIME, time).apply();
    }
}
