package com.zenrimex.cyvabex.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The new-version state for the user center, over VersionChecker.
 */
public class VersionManager {

    private static final String KEY_READ_VERSION = "version_read";

    public interface Listener {

        /**
         * @param status VersionChecker's result
         */
        void onVersionStatusChanged(int status);
    }

    private static final Map<Listener, VersionChecker.VersionListener> listeners = new HashMap<>();

    public static void addListener(Listener listener) {
        VersionChecker.VersionListener versionListener = listener::onVersionStatusChanged;
        synchronized (listeners) {
            listeners.put(listener, versionListener);
        }
        VersionChecker.addListener(versionListener);
    }

    public static void removeListener(Listener listener) {
        VersionChecker.VersionListener versionListener;
        synchronized (listeners) {
            versionListener = listeners.remove(listener);
        }
        if (versionListener != null) {
            VersionChecker.removeListener(versionListener);
        }
    }

    /**
     * The available version newer than the installed one, or null.
     */
    public static String getNewVersion(Context context) {
        return VersionChecker.getNewVersionAvailable(context);
    }

    /**
     * Remembers that the user has seen this version's notice. A null version is ignored.
     */
    public static void markVersionRead(String version) {
        if (version == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString(KEY_READ_VERSION, version)
                .apply();
    }

    /**
     * Whether markVersionRead was last called with this version.
     */
    public static boolean isVersionRead(String version) {
        return version != null && version.equals(PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getString(KEY_READ_VERSION, null));
    }

    public static void onUpdateNowClicked(Context context) {
        EventTracker.trackEventPairs(context, "updateNow", "version", String.valueOf(getNewVersion(context)));
    }
}
