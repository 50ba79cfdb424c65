/*
 * Follows a signed-in user from the main screen's avatar to the user center, then to the
 * membership wallet and its Premium plan page. Each next activity is built from the intent that
 * the previous one started. After the one-month plan is picked, bought and paid with Alipay, the
 * test polls until PayTask records order info, then checks that it names the monthly Alipay
 * product id. Once a further wait is over, the plan dialog is still added, the user is not premium
 * and the latest dialog is no longer showing.
 */
package com.zenrimex.cyvabex.plus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alipay.sdk.app.PayTask;
import com.cyvabex.R;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A signed-in user buys the monthly Premium plan from the wallet with Alipay: the app's order server
 * creates the pre-order, Alipay is handed that order and the user cancels; the plan page stays, unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class AlipayPremiumTest {

    @Test
    public void monthlyPremiumPaidWithAlipayIsCancelledAndStaysUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "5552001", "Ada");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInUser.idle(1);
        SignedInUser.tap(main.findViewById(R.id.iv_toolbar_avatar));
        // Robolectric does not launch started activities, so the intent taken from
        // getNextStartedActivity builds the next screen.
        UserCenterActivity me = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SignedInUser.tap(me.findViewById(R.id.tv_premium));
        MembershipActivity wallet = Robolectric.buildActivity(MembershipActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        PremiumDialog dialog = SignedInUser.premiumPage(wallet);
        SignedInUser.tap(dialog.getView().findViewById(R.id.plus_one_month));
        SignedInUser.tap(dialog.getView().findViewById(R.id.purchase_button_inner));
        SignedInUser.idle(1);

        SignedInUser.pick(wallet.getString(R.string.Alipay));
        // The order info arrives off the main thread, so it is polled for rather than checked at
        // once.
        assertTrue(SignedInUser.await(() -> PayTask.lastOrderInfo() != null));
        assertTrue(PayTask.lastOrderInfo(), PayTask.lastOrderInfo().contains("product_id=com.cyvabex.premium.monthly.iap.android.alipay&"));
        // A condition that is never true makes await run its full span, giving the cancelled
        // payment time to come back before the checks.
        SignedInUser.await(() -> false);
        assertTrue(dialog.isAdded());
        assertFalse(PremiumManager.isPremium(wallet));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
