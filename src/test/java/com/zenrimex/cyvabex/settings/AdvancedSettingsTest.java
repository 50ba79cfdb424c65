/*
 * Robolectric tests that walk the settings screens from the About screen down to the environment
 * screen, each time following the intent the current screen started. At the end they check that a
 * router address entered there becomes the preference's summary and is what the environment
 * fragment's static reader returns. Each hop builds the next activity from the popped intent and
 * flushes the main looper, so that its preference fragment exists before the next tap.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.cyvabex.R;
import com.zenrimex.cyvabex.Appc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** About → version → Advanced → Environment: a router typed there is the one the engine is given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Appc.class)
public class AdvancedSettingsTest {

    /**
     * Pops the next intent the source activity started, fails with a message if there is none or
     * if it targets another class, then builds and sets up the target from that same intent so any
     * extras it carries reach the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling the main looper runs posted fragment transactions; without it the preference
        // fragment looked up next could still be missing.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Every screen here keeps its preference fragment in the R.id.content container; the cast
     * fails if something else sits there.
     */
    private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void environmentRouterReachesTheEngineSettings() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_about_version).performClick();
        VersionActivity version = next(about, VersionActivity.class);
        fragment(version).findPreference("version_advanced").performClick();
        AdvancedSettingsActivity advanced = next(version, AdvancedSettingsActivity.class);
        fragment(advanced).findPreference("version_advanced_environment").performClick();
        EnvironmentActivity environment = next(advanced, EnvironmentActivity.class);
        EditTextPreference router = fragment(environment).findPreference("environment_router");
        // callChangeListener only invokes the preference's change listener and does not set the
        // text itself, so the summary and the stored value checked below must both come from that
        // listener.
        router.callChangeListener("router.test.example:9851");
        assertEquals("router.test.example:9851", router.getSummary().toString());
        assertEquals("router.test.example:9851", EnvironmentActivity.EnvironmentSettingsFragment.getRouter(environment));
    }
}
