/*
 * Keeps one-time flags in the private "statistics" preferences file. recordOnce sends an analytics
 * event the first time a key is seen and sets the flag. markRecorded sets the flag without
 * sending, so a later recordOnce for that key does nothing.
 */
package com.zenrimex.cyvabex.model;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticsRecorder {

    public static void markRecorded(Context context, String key) {
        context.getSharedPreferences("statistics", Context.MODE_PRIVATE).edit()
                .putBoolean(key, true).apply();
    }

    public static void recordOnce(Context context, String key) {
        SharedPreferences p = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        if (p.getBoolean(key, false)) return;
        // The key doubles as the event id, and the flag is written only after the event call
        // returns.
        AnalyticsHelper.onEvent(context, key, null);
        p.edit().putBoolean(key, true).apply();
    }
}
