/*
 * Sets up every screen that extends it: right after the superclass onCreate it applies layout
 * flags, theme, saved locale, an optional portrait lock and the display cutout mode, and it
 * applies the status bar style again after every setContentView overload. On resume and pause it
 * reports page start and end to AnalyticsHelper. On destroy it passes this activity to
 * RxDisposables.disposeAll, which pairs with the disposables registered through bindLifecycle.
 * Subclasses must supply getLogTag and can override isThemeEnabled, isPortraitLocked,
 * hasStatusBarColor and getStatusBarColor to change these steps. Back, moveTaskToBack and touch
 * dispatch are wrapped so that exceptions from the framework are logged or swallowed instead of
 * crashing.
 */
package com.zenrimex.cyvabex.common;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.analytics.EventCallback;
import com.zenrimex.cyvabex.analytics.TrackDispatcher;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DayNightUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.UiUtils;

import io.reactivex.disposables.Disposable;

public abstract class BaseActionBarActivity extends BaseTrackFacebookShareActivity implements EventCallback {

    public abstract String getLogTag();

    protected boolean isThemeEnabled() {
        return true;
    }

    protected boolean isPortraitLocked() {
        // The portrait lock applies unless PlatformUtils reports a special device or UiUtils
        // allows landscape for this activity; both must be false to lock.
        return !PlatformUtils.isSpecialDevice() && !UiUtils.isLandscapeAllowed(this);
    }

    protected boolean hasStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preparation runs after super.onCreate, so the theme, locale and orientation set here
        // come after the superclass has finished creating.
        onCreatePrepare();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreatePrepare() {
        StatusBarUtils.setLightStatusBar(this);

        applyLayoutFlags();

        if (isThemeEnabled()) {
            // The log tag with ".onCreatePrepare" appended is passed to ThemeManager as a label,
            // and the app theme it returns is applied only when isThemeEnabled is true.
            setTheme(ThemeManager.getInstance().getActivityTheme(this, getLogTag() + ".onCreatePrepare").getAppTheme());
        }

        LanguageUtil.applySavedLocale(this);

        if (isPortraitLocked()) {
            // If setRequestedOrientation throws IllegalStateException, the catch only logs, so the
            // activity keeps its current orientation and creation goes on.
            try {
                //noinspection SourceLockedOrientationActivity
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (IllegalStateException e) {
                Logger.error(getLogTag(), "The activity is not supported to setRequestedOrientation on Android O, override portraitLocked and return false.");
            }
        }

        applyDisplayCutoutMode();
    }

    private void applyDisplayCutoutMode() {
        // layoutInDisplayCutoutMode exists only from API 28; SHORT_EDGES lets the window draw into
        // the cutout area on the short edges.
        if (AndroidVersion.isApi28OrLater()) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // The style is applied after the content is set because getStatusBarColor looks up
        // R.id.toolbar_layout in the new view tree.
        applyStatusBarStyle();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyStatusBarStyle();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyStatusBarStyle();
    }

    private void applyStatusBarStyle() {
        // With dark resources, this undoes the light status bar that onCreatePrepare set before
        // any color is chosen.
        if (getResources().getBoolean(R.bool.isDark)) {
            StatusBarUtils.resetLightStatusBar(this);
        }
        UiUtils.setStatusBarColor(this, getStatusBarColor());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(this);
        AnalyticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd(this);
        AnalyticsHelper.onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The saved locale is applied again on each configuration change that this activity
        // handles itself.
        LanguageUtil.applySavedLocale(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy and ends everything that was registered with
        // bindLifecycle or addDisposable for this activity.
        RxDisposables.disposeAll(this);
    }

    public void bindLifecycle(Disposable disposable) {
        RxDisposables.addDisposable(this, disposable);
    }

    /**
     * This is an alias that behaves exactly like bindLifecycle.
     */
    public void addDisposable(Disposable disposable) {
        bindLifecycle(disposable);
    }

    public String getPageName() {
        return getLogTag();
    }

    @Override
    public void onEvent(String eventId, Bundle bundle) {
        // Events from this activity and from forwarding fragments reach TrackDispatcher with this
        // activity as the context.
        TrackDispatcher.dispatchWithBundle(this, eventId, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isThemeEnabled()) {
            UiUtils.tintMenuIcons(this, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        try {
            // If the default back handling throws IllegalStateException, the error is logged and
            // the activity finishes instead.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            Logger.errorWithException(getLogTag(), "onBackPressed fail", e);
            finish();
        }
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        try {
            // Any exception is reported as false, the same result as when the task could not be
            // moved.
            return super.moveTaskToBack(nonRoot);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // The catch takes any Throwable, including errors, and reports the touch event as not
            // handled.
            return super.dispatchTouchEvent(event);
        } catch (Throwable t) {
            Logger.errorWithException(getLogTag(), "dispatchTouchEvent fail", t);
            return false;
        }
    }

    private void applyLayoutFlags() {
        // From API 19 the two layout flags are ORed into the existing flags, so content is laid
        // out behind the status bar while the other visibility bits are kept.
        if (AndroidVersion.isApi19OrLater()) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Returns 0 when hasStatusBarColor is false, or on API 23 and later when the layout has no
     * toolbar_layout view. On API 23 and later with a toolbar it returns
     * action_bar_background_color, and below API 23 it returns app_theme_status_bar_color. A
     * result of 0 is passed unchanged to UiUtils.setStatusBarColor.
     */
    protected int getStatusBarColor() {
        int statusBarColor = 0;
        if (hasStatusBarColor()) {
            if (AndroidVersion.isApi23OrLater()) {
                if (findViewById(R.id.toolbar_layout) != null) {
                    statusBarColor = ContextCompat.getColor(this, R.color.action_bar_background_color);
                }
            } else {
                statusBarColor = ContextCompat.getColor(this, R.color.app_theme_status_bar_color);
            }
        }
        return statusBarColor;
    }

    protected void logDebug(String message) {
        Logger.info(getLogTag(), message);
    }

    @Override
    public void recreate() {
        super.recreate();

        // After recreating, ThemeManager is reset only when the default night mode equals
        // DayNightUtils.defaultDayNight().
        if (AppCompatDelegate.getDefaultNightMode() == DayNightUtils.defaultDayNight()) {
            ThemeManager.getInstance().reset();
        }
    }
}
