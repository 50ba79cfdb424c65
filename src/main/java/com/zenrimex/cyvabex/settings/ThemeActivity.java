/*
 * Opens the theme settings screen, logs a theme_open analytics event on creation and sends each
 * theme option to ThemePreviewActivity; the static helpers compare the stored theme version with
 * the app's.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.cyvabex.R;

public class ThemeActivity extends BaseActivity {

    /**
     * 0-Not update
     * 1-Update
     */
    public static int getThemeMode(Context context) {
        return needsThemeUpdate(context) ? 1 : 0;
    }

    public static boolean needsThemeUpdate(Context context) {
        // A missing key reads as 0, so any resource version above 0 reports an update; for
        // example, a stored 2 against version 3 gives true, and getThemeMode then returns 1.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("settings_theme", 0) < context.getResources().
            getInteger(R.integer.settings_theme_version);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_theme;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Settings_theme);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "ThemeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.onEvent(this, "theme_open", null);
        // The pure option passes 1 and the personality option passes 2, each with -1 as the last
        // argument.
        findViewById(R.id.tv_theme_pure).setOnClickListener(v -> ThemePreviewActivity.start(this, 1, -1));
        findViewById(R.id.tv_theme_personality).setOnClickListener(v -> ThemePreviewActivity.start(this, 2, -1));
    }
}
