/*
 * Robolectric tests for the social accounts screen reached from the account screen, run under
 * RoomyDeviceApp with MtcDelegate instrumented by Robolectric. The first test creates a cloud
 * account already linked to a Facebook id, signs in, and checks that the id reaches the profile
 * and is listed as verified. It then checks that removing the link clears it. The second test
 * signs in through the SignedInUser helper, links Google from this screen by replying with a
 * chosen account, and removes it the same way. SignedInUser.idle lets pending asynchronous work
 * settle between steps, and each assertion relies on it having run first.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The social accounts linked to an account: one linked on another device is shown and removed; Google is linked here and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class LinkedAccountsTest {

    @Test
    public void linkedFacebookAccountIsShownAndRemoved() {
        // If a session is already open it is ended first, so the login below starts from no
        // signed-in user.
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(1);
        }
        Context app = RuntimeEnvironment.getApplication();
        // The account is created in the cloud and linked to provider "facebook" with id "fb1001"
        // before any screen opens; the same user name and password are used for the login below.
        MtcUe.link(MtcCloud.addAccount("username", "lia78", "pw123456", "Lia"), "facebook", "fb1001");
        // Signed in as the ID login screen does; the app in the foreground reads the account's relations.
        boolean[] ok = {false};
        // The success flag sits in a one-element array because the lambda may only capture
        // effectively final locals; an error is only printed, so a failed login shows up as the
        // assertTrue below.
        RxLogin.INSTANCE.login(app, "username", "lia78", "pw123456", null).subscribe(b -> ok[0] = b, Throwable::printStackTrace);
        SignedInUser.idle(2);
        assertTrue(ok[0]);
        MtcDelegate.setLoginedUser(app, MtcProf.Mtc_ProfGetCurUser());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        SignedInUser.idle(1);
        // Opening the account screen and idling is what loads the account's relations into
        // ProfileManager, so the Facebook id is there before the social screen is opened.
        assertEquals("fb1001", ProfileManager.getInstance().getFacebook());
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) account.getSupportFragmentManager().findFragmentById(R.id.content);
        page.findPreference("social_accounts").performClick();
        Intent toSocial = shadowOf(account).getNextStartedActivity();
        SocialAccountsSettingsActivity social = Robolectric.buildActivity(SocialAccountsSettingsActivity.class, toSocial).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) social.getSupportFragmentManager().findFragmentById(R.id.content);
        // A linked provider is summarised with the verified string, an unlinked one with
        // verify_now.
        assertEquals(social.getString(R.string.verified), list.findPreference("facebook").getSummary().toString());
        assertEquals(social.getString(R.string.verify_now), list.findPreference("google").getSummary().toString());

        // Removal takes two steps: a positive answer in the confirmation dialog, then an activity
        // the screen starts, which must return RESULT_OK; only after both does the profile lose
        // the id and the summary go back to verify_now.
        list.findPreference("facebook").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInUser.idle(1);
        Intent confirm = shadowOf(social).getNextStartedActivity();
        // receiveResult hands RESULT_OK to the social screen as the result of the confirmation
        // intent popped just above.
        shadowOf(social).receiveResult(confirm, Activity.RESULT_OK, null);
        SignedInUser.idle(1);
        assertTrue(TextUtils.isEmpty(ProfileManager.getInstance().getFacebook()));
        assertEquals(social.getString(R.string.verify_now), list.findPreference("facebook").getSummary().toString());
    }

    @Test
    public void googleAccountIsLinkedThenRemoved() {
        // This test signs in through the helper rather than the login flow, so no account exists
        // on another device and Google starts unlinked.
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "13800002222", "Gia");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        SignedInUser.idle(1);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) account.getSupportFragmentManager().findFragmentById(R.id.content);
        page.findPreference("social_accounts").performClick();
        SocialAccountsSettingsActivity social = SignedInUser.open(shadowOf(account).getNextStartedActivity());
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) social.getSupportFragmentManager().findFragmentById(R.id.content);

        list.findPreference("google").performClick();
        // googleAccountChosen builds the reply for a Google account with id "g4004" and name "Gia
        // G", and reply hands it to the social screen as if the user had picked that account.
        SignedInUser.reply(social, SignedInUser.googleAccountChosen("g4004", "Gia G"));
        SignedInUser.idle(1);
        assertEquals("g4004", ProfileManager.getInstance().getGoogle());
        assertEquals(social.getString(R.string.verified), list.findPreference("google").getSummary().toString());

        // Tapping a linked provider opens the same remove-and-confirm sequence as for Facebook
        // above.
        list.findPreference("google").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInUser.idle(1);
        shadowOf(social).receiveResult(shadowOf(social).getNextStartedActivity(), Activity.RESULT_OK, null);
        SignedInUser.idle(1);
        assertTrue(TextUtils.isEmpty(ProfileManager.getInstance().getGoogle()));
        assertEquals(social.getString(R.string.verify_now), list.findPreference("google").getSummary().toString());
    }
}
