/*
 * Exercises the social sign-in paths by answering each Google request by hand. answer() takes the
 * next activity started for result and feeds it the code and data the sign-in screen would return,
 * with data built by SignedInUser.googleAccountChosen. Accounts and their Google links are created
 * with MtcCloud.addAccount and MtcUe.link before any screen is built. The first test makes one
 * forgot-password attempt after another on the same login screen. The second test tries to bind a
 * Google id already held by another account before binding a free one.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdLoginActivity;
import com.zenrimex.cyvabex.profile.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Google sign-in: a forgotten ID password is got round with the Google account linked to the ID (Facebook,
 * not supported, fails), and a new account is secured with Google. Each test answers Play services' sign-in screen as it would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class GoogleSignInTest {

    /**
     * Each call consumes one pending start-for-result, so it must follow the tap and pick that
     * started the Google flow; the idle afterwards comes before any assertion.
     */
    private static void answer(Activity screen, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
        SignedInUser.idle(2);
    }

    @Test
    public void forgottenPasswordSignsInWithTheLinkedGoogleAccount() {
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(1);
        }
        // Creates the account ivy55 and links it to Google id g1001; only that id can sign it in
        // below.
        MtcUe.link(MtcCloud.addAccount("username", "ivy55", "secret1", "Ivy"), "google", "g1001");
        Activity login = Robolectric.buildActivity(CyvaBexIdLoginActivity.class,
                new Intent().putExtra("is_login", true)).setup().get();
        String google = login.getString(R.string.Google);
        String facebook = login.getString(R.string.Facebook);

        // Facebook sign-in is not supported: it fails at once.
        SignedInUser.tap(login.findViewById(R.id.tv_forgot_password));
        // Picks the Facebook entry by its formatted "continue with" label, so the label text must
        // match the menu exactly.
        SignedInUser.pick(login.getString(R.string.continue_with_format, facebook));
        SignedInUser.idle(1);
        assertEquals(login.getString(R.string.Login_failed_format, facebook), ShadowToast.getTextOfLatestToast());

        SignedInUser.tap(login.findViewById(R.id.tv_forgot_password));
        SignedInUser.pick(login.getString(R.string.continue_with_format, google));
        // A cancelled Google screen must give Google's Login_failed toast.
        answer(login, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.Login_failed_format, google), ShadowToast.getTextOfLatestToast());

        SignedInUser.tap(login.findViewById(R.id.tv_forgot_password));
        SignedInUser.pick(login.getString(R.string.continue_with_format, google));
        // g2002 is linked to no account, so sign-in is refused with the not-verified toast and
        // nobody is logged in.
        answer(login, Activity.RESULT_OK, SignedInUser.googleAccountChosen("g2002", "Nobody"));
        assertEquals(login.getString(R.string.this_account_not_verified_format, google), ShadowToast.getTextOfLatestToast());
        assertFalse(MtcDelegate.isLoggedIn());

        SignedInUser.tap(login.findViewById(R.id.tv_forgot_password));
        SignedInUser.pick(login.getString(R.string.continue_with_format, google));
        // g1001 is linked to ivy55, so this attempt logs in, and the login screen finishes with
        // RESULT_OK for its caller.
        answer(login, Activity.RESULT_OK, SignedInUser.googleAccountChosen("g1001", "Ivy G"));
        assertTrue(MtcDelegate.isLoggedIn());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void newAccountIsSecuredWithAGoogleAccountNoOtherHolds() {
        // The new account is signed in first; the taken7 account then claims g1001, so that id is
        // no longer free.
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "13800001111", "Nova");
        MtcUe.link(MtcCloud.addAccount("username", "taken7", "secret1", "Otto"), "google", "g1001");
        BindSocialAccountActivity secure = Robolectric.buildActivity(BindSocialAccountActivity.class).setup().get();

        SignedInUser.tap(secure.findViewById(R.id.tv_google));
        // Choosing g1001, already held by taken7, leads to a confirm screen; cancelling it must
        // leave the securing screen open for another try.
        answer(secure, Activity.RESULT_OK, SignedInUser.googleAccountChosen("g1001", "Otto G"));
        Intent confirm = shadowOf(secure).getNextStartedActivity();
        assertEquals(BasicConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(secure).receiveResult(confirm, Activity.RESULT_CANCELED, null);
        assertFalse(secure.isFinishing());

        SignedInUser.tap(secure.findViewById(R.id.tv_google));
        // g3003 is held by no account, so it is bound: ProfileManager reports it,
        // AddProfileActivity is started and the securing screen finishes.
        answer(secure, Activity.RESULT_OK, SignedInUser.googleAccountChosen("g3003", "Nova G"));
        assertEquals("g3003", ProfileManager.getInstance().getGoogle());
        assertEquals(AddProfileActivity.class.getName(), shadowOf(secure).getNextStartedActivity().getComponent().getClassName());
        assertTrue(secure.isFinishing());
    }
}
