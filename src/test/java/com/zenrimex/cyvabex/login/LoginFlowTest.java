/*
 * Drives the phone-number login screens under Robolectric against accounts registered in the
 * engine with MtcCloud.addAccount. Each test builds activities, types into their fields, clicks,
 * and then checks the engine's login state, toasts, dialogs and started intents. Robolectric
 * records a started activity instead of opening it, so the tests read the next started intent from
 * the shadow, build the next screen from that intent, and pass results back with receiveResult.
 * The engine's sign-in state carries over from one test to the next, which is why the @Before
 * method logs out first.
 */
package com.zenrimex.cyvabex.login;

import static com.zenrimex.cyvabex.SignedInUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdLoginActivity;
import com.zenrimex.cyvabex.utils.AppPrefs;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The welcome screen and the phone-number login through the engine, with its error answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class LoginFlowTest {
    /**
     * National part of a US test number. It is joined with "+1" by
     * PhoneNumbers.normalizeNumberWithCountry wherever a test needs the full form, which is the
     * form it registers and later compares with the saved user.
     */
    private static final String NATIONAL = "2025550123";

    /**
     * Runs before each test. A session left signed in by an earlier test would make the isLoggedIn
     * assertions pass or fail whatever the test's own steps did.
     */
    @Before
    public void signedOut() {
        // The engine's client state lives as long as the test JVM.
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            idle(2);
        }
    }

    /**
     * Resolves a string resource through the application, so assertions compare against the same
     * text the screens show.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The phone login screen with a US number and a password typed in, Next pressed. */
    private static LoginActivity login(String national, String password) {
        // Builds the login screen from an intent carrying only the login action. setup() takes it
        // through create, start and resume, so its views exist before the fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.getLoginAction())).setup().get();
        ((TextView) activity.findViewById(R.id.et_country_code)).setText("+1");
        ((TextView) activity.findViewById(R.id.et_phone)).setText(national);
        ((TextView) activity.findViewById(R.id.et_password)).setText(password);
        // Next starts the login. The idle that follows waits before the caller inspects toasts,
        // dialogs or the login state.
        activity.findViewById(R.id.btn_next).performClick();
        idle(2);
        return activity;
    }

    /**
     * Returns the body text of the most recent dialog and fails the test if no dialog was shown.
     * Use it for errors carried in the message; errors carried in the title need the title view
     * instead.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void phoneLoginFromWelcomeLandsOnMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The normalized number is both the key the account is registered under and the value the
        // saved logged-in user must equal at the end.
        String phone = PhoneNumbers.normalizeNumberWithCountry("+1", NATIONAL);
        MtcCloud.addAccount("phone", phone, "secret1", "Alice");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Welcome → Log in → the CyvaBex ID screen → its phone-number option → the phone login screen.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(text(R.string.Sign_up), ((Button) launch.findViewById(R.id.btn_signup)).getText().toString());
        TextView logIn = launch.findViewById(R.id.btn_login);
        assertEquals(text(R.string.Log_in), logIn.getText().toString());
        logIn.performClick();
        idle(2);
        // The ID screen is built from this same recorded intent, so its is_login extra reaches
        // that screen.
        Intent toId = shadowOf(launch).getNextStartedActivity();
        assertTrue(toId.getBooleanExtra("is_login", false));
        Activity idScreen = Robolectric.buildActivity(CyvaBexIdLoginActivity.class, toId).setup().get();
        idScreen.findViewById(R.id.tv_login_option).performClick();
        Intent toPhone = shadowOf(idScreen).getNextStartedActivity();
        // The ID screen hands off to the phone login by action rather than by class, so the check
        // compares the action string.
        assertEquals(LoginActivity.getLoginAction(), toPhone.getAction());

        // The helper builds its own LoginActivity from a fresh intent with the same action, rather
        // than from toPhone. Success means the engine is signed in, the screen finishes with
        // RESULT_OK, and the normalized number is saved as the user.
        LoginActivity activity = login(NATIONAL, "secret1");
        assertTrue(MtcDelegate.isLoggedIn());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(phone, AppPrefs.getLoginedUser(app));

        // The results travel back; the welcome screen opens the main screen, which stays.
        shadowOf(idScreen).receiveResult(toPhone, Activity.RESULT_OK, null);
        assertTrue(idScreen.isFinishing());
        // Passes the ID screen's own result code upward instead of a fixed value, so the chain
        // breaks if that screen did not report success.
        shadowOf(launch).receiveResult(toId, shadowOf(idScreen).getResultCode(), null);
        Intent main = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle(2);
        assertFalse(mainActivity.isFinishing());
        // The friends tab is found by its tag, "tab_" followed by TAB_FRIENDS. Finding it shows
        // the main screen attached that tab.
        assertNotNull(mainActivity.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_FRIENDS));
    }

    @Test
    public void smsCodeLoginRefusesEmptyAndWrongCodes() {
        String phone = PhoneNumbers.normalizeNumberWithCountry("+1", NATIONAL);
        MtcCloud.addAccount("phone", phone, "secret1", "Alice");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.getLoginAction())).setup().get();
        ((TextView) activity.findViewById(R.id.et_country_code)).setText("+1");
        ((TextView) activity.findViewById(R.id.et_phone)).setText(NATIONAL);
        // Login help leads to the SMS code screen once the dialog's positive button is clicked. No
        // password is typed on this path.
        activity.findViewById(R.id.tv_login_help).performClick();
        idle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2);
        Intent toVerify = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), toVerify.getComponent().getClassName());

        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, toVerify).setup().get();
        TextView codeField = verify.findViewById(R.id.et_verification_code);
        verify.findViewById(R.id.btn_next).performClick();
        idle(2);
        // An empty code is answered only with a toast.
        assertEquals(text(R.string.Enter_verification_code), ShadowToast.getTextOfLatestToast());
        // lastAuthCode gives the code the engine issued for this number. Typing "2222" when that
        // code is "1111", and "1111" otherwise, guarantees a mismatch: an issued "4821" gets
        // "1111".
        String code = MtcUe.lastAuthCode("phone", phone);
        codeField.setText(code.equals("1111") ? "2222" : "1111");
        verify.findViewById(R.id.btn_next).performClick();
        idle(2);
        assertEquals(text(R.string.Incorrect_verification_code), dialogMessage());
        // A wrong code leaves the user signed out.
        assertFalse(MtcDelegate.isLoggedIn());

        codeField.setText(code);
        verify.findViewById(R.id.btn_next).performClick();
        idle(2);
        assertTrue(MtcDelegate.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The verify screen's RESULT_OK is delivered by hand. The login screen then finishes with
        // RESULT_OK as well and saves the number.
        shadowOf(activity).receiveResult(toVerify, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(phone, AppPrefs.getLoginedUser(activity));
    }

    /**
     * Follows the same wrong-code path, with the shadow ConnectivityManager reporting a connected
     * Wi-Fi network. The expected answer is still the incorrect-code dialog.
     */
    @Test
    public void wrongSmsCodeOnWifiIsReportedAsWrongCode() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments in order: detailed state CONNECTED, type Wi-Fi, subtype 0, available true,
        // state CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String phone = PhoneNumbers.normalizeNumberWithCountry("+1", NATIONAL);
        MtcCloud.addAccount("phone", phone, "secret1", "Alice");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.getLoginAction())).setup().get();
        ((TextView) activity.findViewById(R.id.et_country_code)).setText("+1");
        ((TextView) activity.findViewById(R.id.et_phone)).setText(NATIONAL);
        activity.findViewById(R.id.tv_login_help).performClick();
        idle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2);
        Intent toVerify = shadowOf(activity).getNextStartedActivity();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, toVerify).setup().get();
        String code = MtcUe.lastAuthCode("phone", phone);
        ((TextView) verify.findViewById(R.id.et_verification_code)).setText(code.equals("1111") ? "2222" : "1111");
        verify.findViewById(R.id.btn_next).performClick();
        idle(2);
        assertEquals(text(R.string.Incorrect_verification_code), dialogMessage());
    }

    @Test
    public void emptyPhoneAndShortPasswordAreRefusedOnScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.getLoginAction())).setup().get();
        ((TextView) activity.findViewById(R.id.et_country_code)).setText("+1");
        ((TextView) activity.findViewById(R.id.et_phone)).setText("");
        // With the phone field empty, Next produces the enter-number toast.
        activity.findViewById(R.id.btn_next).performClick();
        idle(2);
        assertEquals(text(R.string.Enter_your_phone_number), ShadowToast.getTextOfLatestToast());

        // A three-character password gets the digit-password toast and no login. The helper builds
        // a new screen, and it replaces the first one.
        activity = login(NATIONAL, "abc");
        assertEquals(text(R.string.Please_enter_digit_password), ShadowToast.getTextOfLatestToast());
        assertFalse(MtcDelegate.isLoggedIn());
    }

    @Test
    public void wrongPasswordAndUnknownNumberGetTheirDialogs() {
        MtcCloud.addAccount("phone", PhoneNumbers.normalizeNumberWithCountry("+1", NATIONAL), "secret1", "Alice");
        // A wrong password keeps the screen open and shows the password error in the dialog body.
        LoginActivity activity = login(NATIONAL, "wrong99");
        assertFalse(MtcDelegate.isLoggedIn());
        assertFalse(activity.isFinishing());
        assertEquals(text(R.string.Password_error_description), dialogMessage());

        // A number with no account is answered by a dialog whose title carries the error, so the
        // title view from the appcompat alert layout is read instead of the message.
        login("2025550188", "secret1");
        assertEquals(text(R.string.The_phone_number_did_not_sign_up),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
