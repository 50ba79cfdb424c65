/*
 * A Robolectric test of business login. It runs under an app subclass that passes a build mode to
 * the device app's constructor and has its own set of instrumented packages. Starting from the
 * phone login screen, it follows the login-option tap to the business screen and fills that screen
 * four times. Each fill sets account, password and router, taps login and idles, so the toast or
 * dialog read next comes from that attempt.
 */
package com.zenrimex.cyvabex.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Business-account login, which the phone login screen of the meeting build offers. */
// Its own sandbox (the instrumented packages differ): the build's mode is a static of App.
@RunWith(RobolectricTestRunner.class)
@Config(application = BusinessLoginTest.MeetingApp.class,
        instrumentedPackages = {"com.cyvabex.ui.MtcDelegate", "com.zenrimex.cyvabex.ui.business"})
public class BusinessLoginTest {

    // Robolectric creates this app for the test. Its no-argument constructor passes the mode
    // string up to the device app.
    public static class MeetingApp extends RoomyDeviceApp {
        public MeetingApp() {
            super("JusMeeting");
        }
    }

    // Each field is cast to TextView because setText is declared there, so the cast holds for
    // EditText fields too.
    private static void fill(Activity activity, String account, String password, String router) {
        ((TextView) activity.findViewById(R.id.et_account)).setText(account);
        ((TextView) activity.findViewById(R.id.et_password)).setText(password);
        ((TextView) activity.findViewById(R.id.et_router)).setText(router);
        SignedInUser.tap(activity.findViewById(R.id.btn_login));
        SignedInUser.idle(2);
    }

    @Test
    public void businessLoginRefusesEmptyFieldsAndWrongPasswordThenSignsIn() {
        // Login state lives in statics on MtcDelegate and can outlast a test, so any open session
        // is logged out first to start from a signed-out screen.
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(1);
        }
        MtcCloud.addAccount("username", "acme7", "secret1", "Acme");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.getLoginAction())).setup().get();
        SignedInUser.tap(login.findViewById(R.id.tv_login_option));
        SignedInUser.idle(1);
        Intent toBusiness = shadowOf(login).getNextStartedActivity();
        assertEquals(BusinessLoginActivity.class.getName(), toBusiness.getComponent().getClassName());
        BusinessLoginActivity business = Robolectric.buildActivity(BusinessLoginActivity.class, toBusiness).setup().get();

        // With the password and router valid and only the account empty, the toast must name the
        // account.
        fill(business, "", "secret1", "router.example");
        assertEquals(business.getString(R.string.business_account_empty), ShadowToast.getTextOfLatestToast());
        // With the account now filled, an empty router gives the server-empty toast instead.
        fill(business, "acme7", "secret1", "");
        assertEquals(business.getString(R.string.business_server_empty), ShadowToast.getTextOfLatestToast());

        // A wrong password is reported in a dialog, not a toast, and the delegate stays signed
        // out.
        fill(business, "acme7", "wrong99", "router.example");
        assertFalse(MtcDelegate.isLoggedIn());
        assertEquals(business.getString(R.string.business_incorrect_account_or_password),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Only the pair registered above succeeds. It signs the delegate in and finishes the
        // screen with RESULT_OK for its caller.
        fill(business, "acme7", "secret1", "router.example");
        assertTrue(MtcDelegate.isLoggedIn());
        assertTrue(business.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(business).getResultCode());
    }
}
