/*
 * Signs in with ApiServer running and checks ConfMemberActivity for an unpaid user. The test waits
 * until the purchase button appears, taps it, and waits for the order error toast. It then clicks
 * the first menu item, checks that the started intent targets ConfMemberOderListActivity, builds
 * that screen, and waits until its adapter holds exactly one order. settle is the shared wait, and
 * it idles the main looper between checks so async results can land.
 */
package com.zenrimex.cyvabex.conf.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.server.ApiServer;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The meeting membership screen for an unpaid user: the offer, a purchase the billing stand-in leaves unpaid, the orders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class ConfMemberPurchaseTest {
    private Application app;

    @Before
    public void signIn() {
        // Started before signing in, so the requests made by sign-in and by the screens below have
        // a server to reach.
        ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "5550105", "Hana");
    }

    /**
     * Each poll first idles one step, so that work posted to the main thread can progress between
     * checks of the condition; the result is whatever await reports.
     */
    private static boolean settle(java.util.function.BooleanSupplier done) {
        return SignedInUser.await(() -> {
            SignedInUser.idle(1);
            return done.getAsBoolean();
        });
    }

    @Test
    public void unpaidPurchaseLeavesAnUnpaidOrder() {
        // opened as the meeting user centre's member row opens it (ConfMemberActivity.launch)
        ConfMemberActivity screen = Robolectric.buildActivity(ConfMemberActivity.class,
                new Intent(app, ConfMemberActivity.class)).setup().get();
        // tvPurchase is only found once the offer has been shown, so waiting for it keeps the
        // click from hitting a null view.
        assertTrue("products offered", settle(() -> screen.findViewById(R.id.tvPurchase) != null));
        screen.findViewById(R.id.tvPurchase).performClick();
        assertTrue("refused", settle(() -> screen.getString(R.string.conf_member_order_error).equals(ShadowToast.getTextOfLatestToast())));

        // Menu.FIRST is the id of the menu item that opens the orders list, as the class check on
        // the next started intent confirms.
        shadowOf(screen).clickMenuItem(Menu.FIRST);
        Intent orders = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfMemberOderListActivity.class.getName(), orders.getComponent().getClassName());
        ConfMemberOderListActivity list = Robolectric.buildActivity(ConfMemberOderListActivity.class, orders).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertNotNull(rv);
        // The adapter is cast to BaseQuickAdapter to read its data list, which should hold exactly
        // one entry: the order left by the refused purchase.
        assertTrue("one order", settle(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1));
    }
}
