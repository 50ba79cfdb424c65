// Stand-in for the Places SDK (com.google.android.libraries.places:places; the served 6.x needs Compose and
// newer AndroidX than old aapt links): com.google.android.libraries.places.api.Places, as the app calls it.
package com.google.android.libraries.places.api;

import android.content.Context;

import androidx.annotation.NonNull;

public final class Places {

    private static volatile String sApiKey;

    private Places() {
    }

    public static void initialize(@NonNull Context context, @NonNull String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        sApiKey = apiKey;
    }

    public static boolean isInitialized() {
        return sApiKey != null;
    }
}
