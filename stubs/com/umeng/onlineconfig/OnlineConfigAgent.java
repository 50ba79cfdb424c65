/* Stand-in for the Umeng online-config SDK. The config service is out of reach here: it holds the
   parameters that a test's own call publishes (publish), none otherwise, and an update brings
   nothing new; a parameter it doesn't hold has no value (null). */
package com.umeng.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private UmengOnlineConfigureListener listener;

    private JSONObject params = new JSONObject();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Test support: the config service now holds exactly these parameters (name, value, name,
     * value, ...; none clears them); the app hears of them on the main thread as after an update.
     */
    public static void publish(String... namesAndValues) {
        JSONObject published = new JSONObject();
        try {
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                published.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        INSTANCE.params = published;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (INSTANCE.listener != null) {
                INSTANCE.listener.onDataReceived(published);
            }
        });
    }

    public void updateOnlineConfig(Context context) {
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        this.listener = listener;
    }

    public String getConfigParams(Context context, String key) {
        return params.has(key) ? params.optString(key) : null;
    }
}
