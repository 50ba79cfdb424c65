/*
 * Robolectric tests for the theme preview screen and for loading a stored theme, as seen by an
 * unpaid user. open builds ThemePreviewActivity from an intent carrying type, position and
 * darkMode extras, then idles the looper. Pressing Done either stores the theme and night mode and
 * restarts MainActivity, or shows the premium dialog and keeps the stored theme. restoreNightMode
 * resets the process-wide default night mode after each test, so a dark-mode test does not carry
 * over into the next. The last test calls ThemeManager.loadTheme directly to see how a stored key
 * passes the gate.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.cyvabex.R;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.DayNightUtils;

import org.junit.After;
import com.zenrimex.cyvabex.Appc;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Theme and night mode: a colour theme in dark mode is applied, a personality theme shows the offer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Appc.class)
public class ThemePreviewActivityTest {

    /**
     * Read when the test instance is constructed; JUnit makes a new instance for each test, so
     * each test gets the current application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreNightMode() {
        // setDefaultNightMode changes static AppCompat state for the whole process; follow-system
        // is the AppCompat default, so this puts it back.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private ThemePreviewActivity open(int type, int position, int darkMode) {
        Intent intent = new Intent(app, ThemePreviewActivity.class).putExtra("type", type)
                .putExtra("position", position).putExtra("darkMode", darkMode);
        ThemePreviewActivity activity = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void colourThemeInDarkModeIsApplied() {
        // Type 1 and position 2 with dark mode on: Done must store the key localDeepOrange and the
        // night mode YES.
        ThemePreviewActivity preview = open(1, 2, AppCompatDelegate.MODE_NIGHT_YES);
        shadowOf(preview).clickMenuItem(R.id.action_done);
        assertEquals("localDeepOrange", ProfileManager.getInstance(app).getTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, DayNightUtils.loadDayNight(app));
        // MainActivity is started through the application, so its intent is popped from the
        // application's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void personalityThemeShowsOfferAndIsNotApplied() {
        String before = ProfileManager.getInstance(app).getTheme();
        // The currently stored night mode is passed, so the only thing Done could change is the
        // theme.
        ThemePreviewActivity preview = open(2, 1, DayNightUtils.loadDayNight(app));
        shadowOf(preview).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        boolean offered = false;
        for (Fragment f : preview.getSupportFragmentManager().getFragments()) {
            offered |= f instanceof PremiumDialog;
        }
        assertTrue("the premium offer is shown", offered);
        assertEquals(before, ProfileManager.getInstance(app).getTheme());
        assertNotEquals("Christmas", ProfileManager.getInstance(app).getTheme());
        // A gated Done must leave the preview open rather than finishing it.
        assertFalse(preview.isFinishing());
    }

    /** Light picked while the screen already shows light: no recreation, yet the pick is marked and can be confirmed. */
    @Test
    public void lightPickedWhileLightIsShownIsMarkedAndDoneIsEnabled() {
        // With position -1 and the default night mode, the screen already shows light when the
        // Light button is tapped.
        ThemePreviewActivity preview = open(1, -1, DayNightUtils.defaultDayNight());
        preview.findViewById(R.id.lightButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.findViewById(R.id.lightButton).isSelected());
        assertFalse(preview.findViewById(R.id.autoButton).isSelected());
        // The Done item is enabled even though no recreation took place, so the pick can still be
        // confirmed.
        assertTrue(shadowOf(preview).getOptionsMenu().findItem(R.id.action_done).isEnabled());
    }

    /** A stored personality theme is dropped for an unpaid user; a colour theme is kept. */
    @Test
    public void storedThemeFollowsTheGate() {
        // setTheme stores the raw key without any gate; loadTheme applies the gate, turning
        // Christmas into DEFAULT_THEME while localBlue loads as stored.
        ProfileManager.getInstance(app).setTheme("Christmas");
        assertEquals(ThemeManager.DEFAULT_THEME, ThemeManager.getInstance().loadTheme(app).getThemeKey());
        ProfileManager.getInstance(app).setTheme("localBlue");
        assertEquals("localBlue", ThemeManager.getInstance().loadTheme(app).getThemeKey());
    }
}
