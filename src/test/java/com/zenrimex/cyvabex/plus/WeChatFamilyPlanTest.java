/*
 * Walks a signed-in user, with the WeChat package reported as installed, from the wallet's family
 * entry to the family home screen. From there it goes to the guide fragment's create button and
 * the FamilyDialog that the button adds among the guide's child fragments. Buying from that dialog
 * opens the payment-method sheet, where the WeChat row is clicked. The test then polls the app's
 * started intents until the pay entry screen is requested, and builds that screen from the intent;
 * it finishes at once. After a further wait, the plan dialog is still added and FamilyApi reports
 * no valid family.
 */
package com.zenrimex.cyvabex.plus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.ui.family.FamilyHomeActivity;
import com.zenrimex.cyvabex.ui.sheet.BottomSheetAlertDialog;
import com.zenrimex.cyvabex.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The family plan (a one-time purchase in the China build) paid with WeChat: the order server's
 * pre-order starts WeChat, the user cancels there, the plan page stays and no family is made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class WeChatFamilyPlanTest {

    @Test
    public void familyPlanPaidWithWeChatIsCancelledAndNoFamilyIsMade() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once installed on the shadow package manager, the WeChat package is reported as present,
        // which the method sheet checks below.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        SignedInUser.signIn(app, "5554001", "Dee");
        MembershipActivity wallet = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        SignedInUser.tap(wallet.findViewById(R.id.v_premium_family));
        // The family home screen is built from the intent the wallet started, since Robolectric
        // does not launch it.
        FamilyHomeActivity home = Robolectric.buildActivity(FamilyHomeActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        SignedInUser.idle(1);
        Fragment guide = home.getSupportFragmentManager().findFragmentById(R.id.container);
        SignedInUser.tap(guide.requireView().findViewById(R.id.btn_create));
        SignedInUser.idle(1);
        FamilyDialog plan = null;
        // The dialog is a child of the guide fragment, so the guide's child manager is searched;
        // if several match, the last one is kept.
        for (Fragment f : guide.getChildFragmentManager().getFragments()) {
            if (f instanceof FamilyDialog) plan = (FamilyDialog) f;
        }
        assertNotNull(plan);
        SignedInUser.tap(plan.getView().findViewById(R.id.purchase_button_inner));
        SignedInUser.idle(1);

        RecyclerView methods = ((BottomSheetAlertDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        assertTrue(SignedInUser.listShows(methods, app.getString(R.string.WeChat)));
        View row = null;
        // Walks only the rows currently laid out in the list and keeps the last one that shows the
        // WeChat label.
        for (int i = 0; i < methods.getChildCount(); i++) {
            if (SignedInUser.shows(methods.getChildAt(i), app.getString(R.string.WeChat))) row = methods.getChildAt(i);
        }
        row.performClick();
        Intent[] pay = new Intent[1];
        // WeChat answers by starting the app's pay entry screen
        assertTrue(SignedInUser.await(() -> {
            // Each poll drains every queued started intent and keeps the one for the pay entry
            // class, so other starts are skipped.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if ("com.cyvabex.wxapi.WXPayEntryActivity".equals(i.getComponent().getClassName())) pay[0] = i;
            }
            return pay[0] != null;
        }));
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class, pay[0]).setup().get();
        // Built with WeChat's answer, the entry screen finishes itself at once.
        assertTrue(answer.isFinishing());
        // Waits out await's full span so the cancelled payment is handled before the final checks.
        SignedInUser.await(() -> false);
        assertTrue(plan.isAdded());
        assertFalse(FamilyApi.isFamilyValid(app));
    }
}
