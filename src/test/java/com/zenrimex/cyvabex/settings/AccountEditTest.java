/*
 * Tests the account page of a phone user who is signed in afresh before each test. It covers
 * picking a CyvaBex ID, changing the password and logging in again, the delete-account row opening
 * its web page, and the phone row offering a premium dialog. Screens that the page starts are
 * built by hand from the intents Robolectric records, while SignedInUser.tap, idle and await drive
 * them and wait for them. The tests treat pw123456 as the signed-in password.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.server.ApiServer;
import com.cyvabex.ui.MtcDelegate;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.PickCyvabexIdActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.login.PasswordActivity;
import com.zenrimex.cyvabex.profile.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The account page of a signed-in phone user: CyvaBex ID, password, account deletion, phone number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class AccountEditTest {
    private AccountActivity account;
    private PreferenceFragmentCompat page;

    @Before
    public void openAccountPage() {
        // An earlier test may leave the engine signed in, so it is signed out first and the page
        // always belongs to Ned.
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(1);
        }
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "+12025550177", "Ned");
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        page = (PreferenceFragmentCompat) account.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Types an ID, lets the picker's check run, and returns the field's error text, or null when
     * the ID is accepted.
     */
    private static String typeId(PickCyvabexIdActivity pick, String id) {
        ((TextView) pick.findViewById(R.id.et_input)).setText(id);
        SignedInUser.idle(1);
        CharSequence error = ((TextInputLayout) pick.findViewById(R.id.layout_text_input)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void cyvaBexIdIsPickedAndATakenOneRefused() {
        // No ID yet: the row opens the ID picker; a taken ID is refused, a free one is saved.
        MtcCloud.addAccount("username", "takenid9", "secret1", "Tia");
        page.findPreference("justalkid").performClick();
        Intent toId = shadowOf(account).getNextStartedActivity();
        assertEquals(PickCyvabexIdActivity.class.getName(), toId.getComponent().getClassName());
        PickCyvabexIdActivity pick = Robolectric.buildActivity(PickCyvabexIdActivity.class, toId).setup().get();
        // The error names the taken ID, and Continue stays disabled.
        assertEquals(pick.getString(R.string.Username_is_taken_format, "takenid9"), typeId(pick, "takenid9"));
        assertFalse(pick.findViewById(R.id.btn_continue).isEnabled());
        // A free ID clears the error and enables Continue.
        assertEquals(null, typeId(pick, "nedneu7"));
        assertTrue(pick.findViewById(R.id.btn_continue).isEnabled());
        SignedInUser.tap(pick.findViewById(R.id.btn_continue));
        SignedInUser.idle(3);
        assertEquals(text(R.string.Set_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(pick.isFinishing());
        assertEquals("nedneu7", ProfileManager.getInstance().getUserName());
        // The cloud finds the account by its new ID.
        assertEquals(MtcCloud.addAccount("phone", "+12025550177", "pw123456", "Ned"),
                MtcCloud.addAccount("username", "nedneu7", "pw123456", "Ned"));
    }

    @Test
    public void passwordChangeChecksTheOldOneAndDeletionOpensItsPage() {
        page.findPreference("password").performClick();
        Intent toPassword = shadowOf(account).getNextStartedActivity();
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, toPassword).setup().get();
        ((TextView) password.findViewById(R.id.et_password)).setText("wrong99");
        ((TextView) password.findViewById(R.id.et_password_new)).setText("newpw99");
        SignedInUser.tap(password.findViewById(R.id.btn_load));
        assertEquals(text(R.string.Old_password_incorrect), ShadowToast.getTextOfLatestToast());
        ((TextView) password.findViewById(R.id.et_password)).setText("pw123456");
        ((TextView) password.findViewById(R.id.et_password_new)).setText("pw123456");
        SignedInUser.tap(password.findViewById(R.id.btn_load));
        assertEquals(text(R.string.Password_is_the_same), ShadowToast.getTextOfLatestToast());

        ((TextView) password.findViewById(R.id.et_password_new)).setText("newpw99");
        SignedInUser.tap(password.findViewById(R.id.btn_load));
        SignedInUser.idle(1);
        assertEquals(text(R.string.Change_password_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(password.isFinishing());
        assertEquals("newpw99", ProfileManager.getInstance().getPassword());
        // The engine logs in with the new password.
        MtcDelegate.logout();
        SignedInUser.idle(1);
        MtcDelegate.login(account, 1);
        SignedInUser.idle(2);
        assertTrue(MtcDelegate.isLoggedIn());

        // The delete row opens WebViewActivity on DELETE_URL with the Delete my account title.
        page.findPreference("delete_account").performClick();
        Intent toDelete = shadowOf(account).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), toDelete.getComponent().getClassName());
        assertEquals(BaseWebViewActivity.DELETE_URL, toDelete.getStringExtra("web_url"));
        assertEquals(text(R.string.Delete_my_account), toDelete.getStringExtra("title"));
    }

    @Test
    public void phoneChangeShowsTheOfferToAnUnpaidUser() throws Exception {
        // Starts the local API server and registers this user's uid, phone and password there
        // before the phone page opens.
        ApiServer.start();
        com.cyvabex.server.AccountService.addAccount(ProfileManager.getInstance().getUid(), "+12025550177", null, "pw123456");
        EditPhoneActivity edit = Robolectric.buildActivity(EditPhoneActivity.class).setup().get();
        // The stored +12025550177 is shown formatted as +1 202-555-0177.
        assertEquals("+1 202-555-0177", ((TextView) edit.findViewById(R.id.tv_phone)).getText().toString());
        SignedInUser.tap(edit.findViewById(R.id.cl_update_phone));
        // The offer appears asynchronously, so this polls for the dialog fragment.
        assertTrue(SignedInUser.await(() -> premiumOffer(edit) != null));
    }

    /**
     * Returns the first fragment of the activity whose class has the simple name PremiumDialog, or
     * null if there is none yet.
     */
    private static Fragment premiumOffer(EditPhoneActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("PremiumDialog")) {
                return f;
            }
        }
        return null;
    }
}
