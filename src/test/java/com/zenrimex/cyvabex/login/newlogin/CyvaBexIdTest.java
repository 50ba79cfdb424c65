/*
 * Exercises the CyvaBex ID screen in both modes chosen by its is_login extra: logging in with an
 * ID and password, and signing up by checking an ID's availability and then creating it. Helpers
 * type into the fields and advance the main looper by a fixed time, so queued work runs before the
 * assertions. Each test first logs out of any session left in the engine, since that state carries
 * over between tests.
 */
package com.zenrimex.cyvabex.login.newlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.utils.AppPrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The CyvaBex ID screens: log in with an ID and password, and pick a free ID to sign up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class CyvaBexIdTest {

    /**
     * Sets the ID field, then advances the main looper one second so the availability result has
     * time to appear. Returns the text of the result view.
     */
    private static String typeId(Activity activity, String id) {
        TextView field = activity.findViewById(R.id.et_id);
        field.setText(id);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return ((TextView) activity.findViewById(R.id.tv_id_result)).getText().toString();
    }

    /**
     * Opens the screen in login mode through the is_login extra, submits the ID and password, and
     * advances two seconds for the engine's answer.
     */
    private static Activity idLogin(String id, String password) {
        Activity activity = Robolectric.buildActivity(CyvaBexIdLoginActivity.class,
                new Intent().putExtra("is_login", true)).setup().get();
        ((TextView) activity.findViewById(R.id.et_id)).setText(id);
        ((TextView) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void idLoginSignsInAndUnknownIdOffersSignUp() {
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        MtcCloud.addAccount("username", "erin42", "secret1", "Erin");
        Activity unknown = idLogin("nobody42", "secret1");
        // An unknown ID leaves the user signed out and shows a dialog whose title says the ID has
        // not signed up.
        assertFalse(MtcDelegate.isLoggedIn());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(unknown.getString(R.string.The_cyvabex_id_did_not_sign_up), title.getText().toString());

        // The account was registered as "erin42", yet typing "Erin42" signs in. The saved user
        // then holds the lower-case ID after the "3)" prefix.
        Activity activity = idLogin("Erin42", "secret1");
        assertTrue(MtcDelegate.isLoggedIn());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("3)erin42", AppPrefs.getLoginedUser(activity));
    }

    @Test
    public void signUpRefusesTakenIdAndCreatesAFreeOne() {
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        MtcCloud.addAccount("username", "takenid1", "secret1", "Dave");
        Activity activity = Robolectric.buildActivity(CyvaBexIdLoginActivity.class,
                new Intent().putExtra("is_login", false)).setup().get();
        // A taken ID shows the taken message formatted with that ID and disables Next, while a
        // free ID shows the available message.
        assertEquals(activity.getString(R.string.Username_is_taken_format, "takenid1"), typeId(activity, "takenid1"));
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
        assertEquals(activity.getString(R.string.Username_available), typeId(activity, "freeid22"));

        ((TextView) activity.findViewById(R.id.et_password)).setText("secret1");
        // With the terms box unticked, Next shows a dialog asking the user to accept the terms and
        // does not sign up.
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.Please_read_and_accept_terms_privacy_policy), message.getText().toString());
        assertFalse(MtcDelegate.isLoggedIn());

        ((CheckBox) activity.findViewById(R.id.cb_terms_privacy)).setChecked(true);
        // Once the box is ticked, Next creates the account and signs in. The saved user is "3)"
        // followed by the new ID.
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(MtcDelegate.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("3)freeid22", AppPrefs.getLoginedUser(activity));
    }
}
