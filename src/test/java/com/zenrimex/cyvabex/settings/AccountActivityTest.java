/*
 * Signs a user in, opens the account page and checks that two rows are absent, then logs out
 * through the confirm dialog. After logout the account page starts MainActivity, which finishes at
 * once for a signed-out user and starts the launch screen's action.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.login.LaunchActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The account page: only rows that act; logging out ends on the welcome screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class AccountActivityTest {

    @Test
    public void logOutReturnsToWelcomeScreen() {
        // Engine sign-in state may outlast an earlier test in this sandbox, so any session is
        // ended first and the test starts from signed-out.
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "+12025550166", "Fay");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) account.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        // These labels must not appear in the list.
        assertFalse(SignedInUser.listShows(page.getListView(), "Extra country"));
        assertFalse(SignedInUser.listShows(page.getListView(), "Out media"));
        page.findPreference("log_out").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout completes on the main looper, so two seconds are run before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(MtcDelegate.isLoggedIn());

        Intent main = shadowOf(account).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Rebuilt from the intent the account page sent; being signed out, it finishes during
        // setup and hands over to LaunchActivity's action.
        assertTrue(mainActivity.isFinishing());
        assertEquals(LaunchActivity.getLaunchAction(), shadowOf(mainActivity).getNextStartedActivity().getAction());
    }
}
