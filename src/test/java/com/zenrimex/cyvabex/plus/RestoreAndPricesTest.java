package com.zenrimex.cyvabex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.rx.RxLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The order server's answers reach the app: at login the restore asks for the account's active
 * subscriptions and its status, and the plan page shows the server's prices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class RestoreAndPricesTest {

    @Test
    public void signingInRestoresNothingAndServerStatusClearsAStaleLocalPremium() {
        Application app = RuntimeEnvironment.getApplication();
        MtcCloud.addAccount("phone", "5552301", "pw123456", "Bea");
        Boolean[] ok = {false};
        RxLogin.login(app, "phone", "5552301", "pw123456", null).subscribe(b -> ok[0] = b, Throwable::printStackTrace);
        // A Premium and Plus end stored on this device earlier, which the server no longer backs.
        long due = System.currentTimeMillis() + 86_400_000L;
        app.getSharedPreferences("JTProfileManager" + MtcProf.Mtc_ProfGetCurUser(), Context.MODE_PRIVATE).edit()
                .putString("JTProfileManager", "{\"premiumDue\":" + due + ",\"plusDue\":" + due + "}").commit();
        // The signed-in account, stored as the login screens do when they finish; then their call of the
        // app's login work.
        MtcDelegate.setLoginedUser(app, MtcProf.Mtc_ProfGetCurUser());
        SignedInUser.idle(3);
        assertEquals(Boolean.TRUE, ok[0]);
        App.getInstanceFrom(app).onLogin();

        SignedInUser.await(() -> !PremiumManager.isPremium(app) && !PlusManager.isPlusActive(app));
        assertFalse(PremiumManager.isPremium(app));
        assertFalse(PlusManager.isPlusActive(app));
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void premiumPlanPageShowsTheServersPrices() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "5552302", "Cal");
        MembershipActivity wallet = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        PremiumDialog dialog = SignedInUser.premiumPage(wallet);
        TextView month = dialog.getView().findViewById(R.id.plus_one_month).findViewById(R.id.tv_price);
        TextView year = dialog.getView().findViewById(R.id.plus_one_year).findViewById(R.id.tv_price);
        assertEquals("¥18", month.getText().toString());
        assertEquals("¥158", year.getText().toString());
        assertFalse(PremiumManager.isPremium(wallet));
    }
}
