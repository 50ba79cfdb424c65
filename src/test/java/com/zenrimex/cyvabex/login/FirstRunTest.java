/*
 * Takes a brand-new ID account from the welcome screen to the main screen in one test. Each screen
 * is built from the intent the previous screen started. Results that real activities would return
 * are fed back by hand with receiveResult, so the steps run in the device's order: sign up and be
 * logged in, hand the ID screen's result to the welcome screen, skip securing and its confirm, set
 * the nickname, answer the photo step, then open MainActivity.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.MainActivity;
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

/** After an ID sign-up from the welcome screen: securing the account (skipped), the first-run profile, the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class FirstRunTest {

    @Test
    public void idSignUpSkipsSecuringThenProfileOpensMainScreen() {
        // Logs out any session left from another test, so the welcome screen's sign-up path is the
        // one taken.
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(1);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SignedInUser.tap(launch.findViewById(R.id.btn_signup));
        SignedInUser.idle(1);
        Intent toId = shadowOf(launch).getNextStartedActivity();
        assertEquals(CyvaBexIdLoginActivity.class.getName(), toId.getComponent().getClassName());
        // Built from the welcome screen's own intent, so the ID screen gets whatever extras
        // sign-up put in it.
        Activity idScreen = Robolectric.buildActivity(CyvaBexIdLoginActivity.class, toId).setup().get();
        ((TextView) idScreen.findViewById(R.id.et_id)).setText("newbie31");
        SignedInUser.idle(1);
        ((TextView) idScreen.findViewById(R.id.et_password)).setText("secret1");
        ((CheckBox) idScreen.findViewById(R.id.cb_terms_privacy)).setChecked(true);
        SignedInUser.tap(idScreen.findViewById(R.id.btn_next));
        SignedInUser.idle(2);
        // Pressing Next with an ID, a password and the terms box checked must already log the
        // account in, before any later screen appears.
        assertTrue(MtcDelegate.isLoggedIn());

        // The new account is asked to be secured with a social account; Skip, then Skip again.
        shadowOf(launch).receiveResult(toId, shadowOf(idScreen).getResultCode(), null);
        // Given the ID screen's own result code, the welcome screen starts
        // BindSocialAccountActivity next.
        Intent toSecure = shadowOf(launch).getNextStartedActivity();
        assertEquals(BindSocialAccountActivity.class.getName(), toSecure.getComponent().getClassName());
        BindSocialAccountActivity secure = Robolectric.buildActivity(BindSocialAccountActivity.class, toSecure).setup().get();
        SignedInUser.tap(secure.findViewById(R.id.tv_skip));
        Intent skip = shadowOf(secure).getNextStartedActivity();
        assertEquals(BasicConfirmActivity.class.getName(), skip.getComponent().getClassName());
        // The confirm screen's answer is fed back as code 100; with it, the securing screen starts
        // AddProfileActivity.
        shadowOf(secure).receiveResult(skip, 100, null);
        Intent toProfile = shadowOf(secure).getNextStartedActivity();
        assertEquals(AddProfileActivity.class.getName(), toProfile.getComponent().getClassName());

        AddProfileActivity profile = Robolectric.buildActivity(AddProfileActivity.class, toProfile).setup().get();
        ((TextView) profile.findViewById(R.id.edit_name)).setText("Nova");
        SignedInUser.tap(profile.findViewById(R.id.btn_continue));
        Intent photo = shadowOf(profile).getNextStartedActivity();
        // The photo step is answered with code 100 and no data; by then the nickname typed above
        // must already be stored in ProfileManager.
        shadowOf(profile).receiveResult(photo, 100, null);
        assertEquals("Nova", ProfileManager.getInstance(profile).getNickName());
        Intent main = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("SignUpActivity", main.getStringExtra("from_activity_name"));
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        SignedInUser.idle(1);
        assertFalse(mainActivity.isFinishing());
        // The main screen counts as opened on friends when a fragment is registered under the tag
        // "tab_" plus TAB_FRIENDS.
        assertNotNull(mainActivity.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_FRIENDS));
    }
}
