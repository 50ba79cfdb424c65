package com.zenrimex.cyvabex.config;

import android.content.Context;

import com.cyvabex.R;

/**
 * The keys of the outside web APIs the app calls, kept as string resources.
 */
public class ApiKeyProvider {

    private static final ApiKeyProvider INSTANCE = new ApiKeyProvider();

    public static ApiKeyProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The key of the Google web services (places search and details).
     */
    public String getGoogleWebApiKey(Context context) {
        return context.getString(R.string.key_web_google);
    }
}
