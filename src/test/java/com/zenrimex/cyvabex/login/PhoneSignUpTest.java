/*
 * Covers phone-number sign-up in the build selected by PaidApp. It tests the terms gate on the
 * welcome screen, the sign-up form and its confirmation dialog, the SMS code step, and the
 * first-run profile and find-friends screens. It also covers an account created with an ID adding
 * a phone number and then logging in with it. The tests share the engine's sign-in state, which
 * the @Before method clears, and the accounts registered with MtcCloud.addAccount. Screens are
 * chained by reading each shadow's next started intent, building the activity from it, and
 * returning results with receiveResult.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.login.newlogin.VerifyPhoneActivity;
import com.zenrimex.cyvabex.settings.AccountActivity;
import com.zenrimex.cyvabex.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-up with a phone number, as the build whose welcome screen signs up by phone (its channel) offers it:
 * terms, the number, the code from the engine, then the first-run profile and find-friends steps; and the
 * phone number that an ID account adds from its account page in that build.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (the instrumented packages differ): the build's mode is a static of App.
@Config(application = PhoneSignUpTest.PaidApp.class,
        instrumentedPackages = {"com.cyvabex.ui.MtcDelegate", "com.zenrimex.cyvabex.login.SignupActivity"})
public class PhoneSignUpTest {

    // Test application that passes "justalc" to RoomyDeviceApp's constructor. The @Config above
    // makes Robolectric create this class as the application.
    public static class PaidApp extends RoomyDeviceApp {
        public PaidApp() {
            super("justalc");
        }
    }

    // Logs out any session left by an earlier test, so each test's isLoggedIn checks reflect only
    // its own steps.
    @Before
    public void signedOut() {
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(1);
        }
    }

    // Resolves a string resource through the application, so assertions use the same text the
    // screens show.
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The sign-up screen with a number and password typed, terms ticked, Sign up pressed and the number confirmed. */
    private static SignupActivity signUp(Intent intent, String countryCode, String national) {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.et_country_code)).setText(countryCode);
        ((TextView) activity.findViewById(R.id.et_phone)).setText(national);
        ((TextView) activity.findViewById(R.id.et_password)).setText("secret1");
        ((CheckBox) activity.findViewById(R.id.cb_terms_privacy)).setChecked(true);
        SignedInUser.tap(activity.findViewById(R.id.btn_next));
        SignedInUser.idle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInUser.idle(2);
        return activity;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void phoneSignUpFromWelcomeThenProfileAndFindFriends() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // This build asks for the terms first.
        Intent terms = shadowOf(launch).getNextStartedActivity();
        assertEquals(BasicConfirmActivity.class.getName(), terms.getComponent().getClassName());
        // Accepting the terms is stored in AppPrefs, which the next line reads back.
        shadowOf(launch).receiveResult(terms, Activity.RESULT_OK, null);
        assertTrue(AppPrefs.isTermsAccepted(launch));

        SignedInUser.tap(launch.findViewById(R.id.btn_signup));
        SignedInUser.idle(1);
        Intent toSignUp = shadowOf(launch).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), toSignUp.getComponent().getClassName());
        // Signing up "2025550140" under "+1" logs in directly and saves "+12025550140", the
        // country code joined to the national number, as the user.
        SignupActivity signUp = signUp(toSignUp, "+1", "2025550140");
        assertTrue(MtcDelegate.isLoggedIn());
        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertEquals("+12025550140", AppPrefs.getLoginedUser(signUp));

        // The welcome screen goes on to the first-run profile.
        shadowOf(launch).receiveResult(toSignUp, Activity.RESULT_OK, null);
        Intent toProfile = shadowOf(launch).getNextStartedActivity();
        assertEquals(AddProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        AddProfileActivity profile = Robolectric.buildActivity(AddProfileActivity.class, toProfile).setup().get();
        // Continue stays disabled until a name is typed.
        assertFalse(profile.findViewById(R.id.btn_continue).isEnabled());
        ((TextView) profile.findViewById(R.id.edit_name)).setText("Nina");
        SignedInUser.tap(profile.findViewById(R.id.btn_continue));
        // The nickname is already set when the tap returns, with no idle in between.
        assertEquals("Nina", ProfileManager.getInstance(profile).getNickName());
        // No photo yet: it asks for one; "Later" goes on to finding friends.
        Intent photo = shadowOf(profile).getNextStartedActivity();
        assertEquals(text(R.string.Your_photo_can_help_friends_recognize_you), photo.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(profile).receiveResult(photo, 100, null);
        Intent toFind = shadowOf(profile).getNextStartedActivity();
        assertEquals(FindFriendsActivity.class.getName(), toFind.getComponent().getClassName());

        FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class, toFind).setup().get();
        SignedInUser.tap(find.findViewById(R.id.btn_find_friends));
        // Waits with SignedInUser.await for the find-friends screen to finish, then checks that it
        // opened the invite screen.
        assertTrue(SignedInUser.await(() -> find.isFinishing()));
        assertEquals(FindFriendsInviteActivity.class.getName(),
                shadowOf(find).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsDeclinedTwiceCloseTheWelcomeScreen() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent terms = shadowOf(launch).getNextStartedActivity();
        shadowOf(launch).receiveResult(terms, Activity.RESULT_CANCELED, null);
        Intent again = shadowOf(launch).getNextStartedActivity();
        assertEquals(BasicConfirmActivity.class.getName(), again.getComponent().getClassName());
        assertFalse(launch.isFinishing());
        shadowOf(launch).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertTrue(launch.isFinishing());
        assertFalse(AppPrefs.isTermsAccepted(launch));
    }

    @Test
    public void smsSignUpRefusesWrongCodeAndTakenNumberOffersLogin() {
        // With a "+86" number and an empty intent, sign-up goes on to the code screen. The
        // engine's code is looked up under "+8613800138000".
        SignupActivity signUp = signUp(new Intent(), "+86", "13800138000");
        Intent toVerify = shadowOf(signUp).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), toVerify.getComponent().getClassName());
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, toVerify).setup().get();
        TextView codeField = verify.findViewById(R.id.et_verification_code);
        String code = MtcUe.lastAuthCode("phone", "+8613800138000");
        // Typing "2222" when the code is "1111", and "1111" otherwise, guarantees a wrong code.
        codeField.setText(code.equals("1111") ? "2222" : "1111");
        SignedInUser.tap(verify.findViewById(R.id.btn_next));
        SignedInUser.idle(2);
        assertEquals(text(R.string.Incorrect_verification_code), dialogMessage());
        assertFalse(MtcDelegate.isLoggedIn());

        codeField.setText(code);
        SignedInUser.tap(verify.findViewById(R.id.btn_next));
        SignedInUser.idle(2);
        assertTrue(MtcDelegate.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The verify screen's RESULT_OK is delivered by hand, and the sign-up screen then reports
        // RESULT_OK.
        shadowOf(signUp).receiveResult(toVerify, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // Logs out so that the taken-number case starts signed out.
        MtcDelegate.logout();
        SignedInUser.idle(1);

        // The number has an account now: signing it up again offers to log in with it.
        MtcCloud.addAccount("phone", "+12025550141", "secret1", "Otto");
        SignupActivity again = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((TextView) again.findViewById(R.id.et_country_code)).setText("+1");
        ((TextView) again.findViewById(R.id.et_phone)).setText("2025550141");
        ((TextView) again.findViewById(R.id.et_password)).setText("secret1");
        ((CheckBox) again.findViewById(R.id.cb_terms_privacy)).setChecked(true);
        SignedInUser.tap(again.findViewById(R.id.btn_next));
        SignedInUser.idle(2);
        // A number that already has an account is answered by a dialog with the already-signed-up
        // title. Its positive button logs in with the typed password, and the screen's result code
        // becomes 4.
        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.The_phone_number_have_signed_up),
                ((TextView) taken.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        taken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInUser.idle(2);
        assertTrue(MtcDelegate.isLoggedIn());
        assertEquals(4, shadowOf(again).getResultCode());
    }

    @Test
    public void idAccountAddsItsPhoneNumberWithTheSmsCode() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        MtcCloud.addAccount("username", "lia77", "pw123456", "Lia");
        // The one-element array lets the subscriber lambda store the emitted value where the test
        // can read it, since a lambda cannot assign a local variable.
        boolean[] ok = {false};
        com.zenrimex.cyvabex.rx.RxLogin.INSTANCE.login(app, "username", "lia77", "pw123456", null)
                .subscribe(b -> ok[0] = b, Throwable::printStackTrace);
        SignedInUser.idle(2);
        assertTrue(ok[0]);
        // Saves the engine's current user as the logged-in user before the account page is opened.
        MtcDelegate.setLoginedUser(app, com.cyvabex.cloud.lemon.MtcProf.Mtc_ProfGetCurUser());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((PreferenceFragmentCompat) account.getSupportFragmentManager().findFragmentById(R.id.content))
                .findPreference("mobile_phone").performClick();
        Intent toVerifyPhone = shadowOf(account).getNextStartedActivity();
        VerifyPhoneActivity verifyPhone = Robolectric.buildActivity(VerifyPhoneActivity.class, toVerifyPhone).setup().get();
        // The number is a mainland one here (+86).
        ((TextView) verifyPhone.findViewById(R.id.et_phone)).setText("13900139000");
        SignedInUser.tap(verifyPhone.findViewById(R.id.btn_continue));
        SignedInUser.idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInUser.idle(1);
        // After the dialog is confirmed, the number screen starts the code screen. The code is
        // looked up under "+8613900139000", the "+86" form of the typed number.
        Intent toCode = shadowOf(verifyPhone).getNextStartedActivity();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, toCode).setup().get();
        TextView codeField = verify.findViewById(R.id.et_verification_code);
        String code = MtcUe.lastAuthCode("phone", "+8613900139000");
        codeField.setText(code.equals("1111") ? "2222" : "1111");
        SignedInUser.tap(verify.findViewById(R.id.btn_next));
        SignedInUser.idle(1);
        assertEquals(text(R.string.Incorrect_verification_code), dialogMessage());
        // A wrong code shows the incorrect-code dialog and keeps the code screen open.
        assertFalse(verify.isFinishing());

        codeField.setText(code);
        SignedInUser.tap(verify.findViewById(R.id.btn_next));
        SignedInUser.idle(1);
        assertTrue(verify.isFinishing());
        // Passes the code screen's own result code upward. The number screen then reports
        // RESULT_OK, and the profile holds the "+86" number.
        shadowOf(verifyPhone).receiveResult(toCode, shadowOf(verify).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(verifyPhone).getResultCode());
        assertEquals("+8613900139000", ProfileManager.getInstance().getPhoneNumber());
        // The number now finds the same account: it logs in with its password.
        MtcDelegate.logout();
        SignedInUser.idle(1);
        ok[0] = false;
        // Logging in with the phone type, the new number and the ID's password succeeds, which
        // shows the number is bound to the same account.
        com.zenrimex.cyvabex.rx.RxLogin.INSTANCE.login(app, "phone", "+8613900139000", "pw123456", null)
                .subscribe(b -> ok[0] = b, Throwable::printStackTrace);
        SignedInUser.idle(2);
        assertTrue(ok[0]);
    }
}
