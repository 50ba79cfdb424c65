package com.welronia.yp.onepass;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values: the client id, the app id fetched by init and when it was fetched.
 */
class SharedPrefs {

    private static SharedPrefs instance;

    final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("qp_onepass", Context.MODE_PRIVATE);
    }

    static synchronized SharedPrefs get(Context context) {
        if (instance == null) {
            instance = new SharedPrefs(context);
        }
        return instance;
    }

    /**
     * The app id that the last successful init fetched, or "" before any.
     */
    String getToken() {
        return getString("KEY_JY_APP_ID", "");
    }

    String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
