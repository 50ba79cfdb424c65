/*
 * Checks the help paths around phone login under Robolectric. One test covers asking for a code by
 * voice call after the SMS code did not arrive. Another covers leaving the help screen to change
 * the number. A third covers filling the calling code from the country list. Each step reads the
 * intent a screen started, builds the next activity from it, and returns results with
 * receiveResult, while SignedInUser.tap and idle drive the clicks and the waiting.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.CountryListActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Help on the phone login screens: the code that did not arrive, and the country code picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class LoginHelpTest {

    /**
     * Login screen with the country code set to "+1". Each test fills the phone field itself.
     */
    private static LoginActivity loginScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.getLoginAction())).setup().get();
        ((TextView) activity.findViewById(R.id.et_country_code)).setText("+1");
        return activity;
    }

    @Test
    public void codeNotReceivedResendsItByVoiceCall() {
        // Only this test touches the engine's sign-in, so it clears a leftover session here
        // instead of in a @Before method.
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(1);
        }
        MtcCloud.addAccount("phone", "+12025550155", "secret1", "Vic");
        LoginActivity login = loginScreen();
        ((TextView) login.findViewById(R.id.et_phone)).setText("2025550155");
        SignedInUser.tap(login.findViewById(R.id.tv_login_help));
        SignedInUser.idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInUser.idle(1);
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The code issued for the SMS request, kept so it can be compared with the code the call
        // issues later.
        String smsCode = MtcUe.lastAuthCode("phone", "+12025550155");

        // Didn't get it: the help screen offers another number, then a voice call.
        SignedInUser.tap(verify.findViewById(R.id.txt_not_receive_code));
        Intent toHelp = shadowOf(verify).getNextStartedActivity();
        VerifyHelpActivity help = Robolectric.buildActivity(VerifyHelpActivity.class, toHelp).setup().get();
        assertEquals(help.getString(R.string.Change_number), ((TextView) help.findViewById(R.id.btn_positive)).getText().toString());
        assertFalse(help.findViewById(R.id.btn_receive_by_voice).isShown());
        // The negative button switches the help screen. The positive button changes from Change
        // number to Verify later, and the voice-call button appears.
        SignedInUser.tap(help.findViewById(R.id.btn_negative));
        SignedInUser.idle(1);
        assertEquals(help.getString(R.string.Verify_later), ((TextView) help.findViewById(R.id.btn_positive)).getText().toString());
        assertTrue(help.findViewById(R.id.btn_receive_by_voice).isShown());
        SignedInUser.tap(help.findViewById(R.id.btn_receive_by_voice));
        assertTrue(help.isFinishing());
        // The help screen's result code and data go back to the verify screen, which then has the
        // voice-call choice to act on.
        shadowOf(verify).receiveResult(toHelp, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        SignedInUser.idle(1);

        // A new code came by the call: it replaces the first one and signs in.
        String callCode = MtcUe.lastAuthCode("phone", "+12025550155");
        TextView codeField = verify.findViewById(R.id.et_verification_code);
        // The old SMS code is tried only when the call produced a different code. If both are
        // equal, there is no stale code to refuse.
        if (!callCode.equals(smsCode)) {
            codeField.setText(smsCode);
            SignedInUser.tap(verify.findViewById(R.id.btn_next));
            SignedInUser.idle(1);
            assertEquals(verify.getString(R.string.Incorrect_verification_code),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        }
        // The code from the call signs in, and the verify screen reports RESULT_OK.
        codeField.setText(callCode);
        SignedInUser.tap(verify.findViewById(R.id.btn_next));
        SignedInUser.idle(2);
        assertTrue(MtcDelegate.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void helpCanGoBackToChangeTheNumber() {
        // An empty intent is enough here: on a fresh help screen the positive button is the
        // change-number choice.
        Intent toHelp = new Intent();
        VerifyHelpActivity help = Robolectric.buildActivity(VerifyHelpActivity.class, toHelp).setup().get();
        SignedInUser.tap(help.findViewById(R.id.btn_positive));
        SignedInUser.idle(1);
        assertTrue(help.isFinishing());
        // The result intent carries extra_change_number set to true.
        assertTrue(shadowOf(help).getResultIntent().getBooleanExtra("extra_change_number", false));
    }

    @Test
    public void countryPickerSetsTheCallingCode() {
        LoginActivity login = loginScreen();
        SignedInUser.tap(login.findViewById(R.id.country_region));
        SignedInUser.idle(1);
        Intent toList = shadowOf(login).getNextStartedActivity();
        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, toList).setup().get();
        // Filters the list by "+49" by calling the activity's query callback directly, with no
        // search view involved.
        list.onQueryTextChange("+49");
        ListView rows = list.findViewById(R.id.lst_countrycode);
        SignedInUser.listShows(rows, "+49");
        // The first visible row is taken as the match, and the click goes to its ll_country view.
        View row = rows.getChildAt(0).findViewById(R.id.ll_country);
        row.performClick();
        assertTrue(list.isFinishing());
        // The list's result code and data go back to the login screen, which fills in the calling
        // code and the country name.
        shadowOf(login).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("+49", ((TextView) login.findViewById(R.id.et_country_code)).getText().toString());
        String name = ((TextView) login.findViewById(R.id.tv_country_name)).getText().toString();
        // The name must be a real country, neither the select-country prompt nor the
        // invalid-region text.
        assertFalse(name.equals(login.getString(R.string.Select_your_country_region))
                || name.equals(login.getString(R.string.Invalid_country_region)));
    }
}
