/*
 * Checks the welcome screen's forced-update dialog against ForcedVersion values published through
 * OnlineConfigAgent. welcome() logs out and builds MainActivity, then follows its redirect, so
 * each test reaches the welcome screen through the launch action. Each test publishes a config,
 * idles so the version check can run, and asks forcedUpdateShown about the latest dialog. @After
 * publishes with no pairs and idles, so a ForcedVersion set in one test is not meant to reach the
 * next.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The welcome screen of an installed version (1.0) older than the forced one in the online config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ForcedUpdateTest {

    @After
    public void clearOnlineConfig() {
        // Called after every test with no key-value pairs, followed by an idle.
        OnlineConfigAgent.publish();
        SignedInUser.idle(1);
    }

    private static LaunchActivity welcome() {
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(1);
        }
        // A logged-out MainActivity must start the welcome screen with LaunchActivity's launch
        // action; that same intent is then built into the LaunchActivity the test drives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toWelcome = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.getLaunchAction(), toWelcome.getAction());
        return Robolectric.buildActivity(LaunchActivity.class, toWelcome).setup().get();
    }

    /**
     * Gives true only when the latest dialog is a showing appcompat AlertDialog whose message
     * equals Forced_update_content formatted with the app name. Any other dialog, or a dismissed
     * one, gives false.
     */
    private static boolean forcedUpdateShown(LaunchActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return false;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return activity.getString(R.string.Forced_update_content, MtcDelegate.getAppName())
                .equals(message.getText().toString());
    }

    @Test
    public void olderVersionIsForcedToUpdateUntilItIs() {
        LaunchActivity launch = welcome();
        // The app checks its version 2 s after the start; an equal forced version asks nothing.
        OnlineConfigAgent.publish("configVersion", "7", "ForcedVersion", "1.0");
        SignedInUser.idle(3);
        assertFalse(forcedUpdateShown(launch));

        // Raising ForcedVersion to 1.0.1 while the screen is already open must bring up the dialog
        // without reopening the screen.
        OnlineConfigAgent.publish("configVersion", "7", "ForcedVersion", "1.0.1");
        SignedInUser.idle(1);
        assertTrue(forcedUpdateShown(launch));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the update action. The store intent is checked only by its data
        // string containing the package, and the intent is printed on failure.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInUser.idle(1);
        assertTrue(launch.isFinishing());
        Intent store = shadowOf(launch).getNextStartedActivity();
        assertTrue(String.valueOf(store), store != null && store.getDataString().contains("com.cyvabex"));

        // Opened again, the welcome screen still asks for the update.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(LaunchActivity.getLaunchAction())).setup().get();
        assertTrue(forcedUpdateShown(again));
    }

    @Test
    public void forcedVersionWithABuildSuffixIsComparedByItsNumbers() {
        LaunchActivity launch = welcome();
        // Read by its numbers, 1.0.1-beta gives 1.0.1, which is above the installed 1.0, so the
        // suffix must not suppress the dialog.
        OnlineConfigAgent.publish("configVersion", "7", "ForcedVersion", "1.0.1-beta");
        SignedInUser.idle(3);
        assertTrue(forcedUpdateShown(launch));
    }
}
