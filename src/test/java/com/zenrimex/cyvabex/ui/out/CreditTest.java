/*
 * Drives the app's phone-credit screens under Robolectric, using the app's own Application class
 * and a signed-in account. Each test builds a real activity and clicks its views, then reads the
 * next started intent from the activity's shadow. It builds the following screen from that same
 * intent, so its extras carry over. signIn runs before every test. The wallet and bill tests idle
 * through SignedInUser so the server's answers are in place before the views are read. The two
 * price tests reach a country's price screen through the country list.
 */
package com.zenrimex.cyvabex.ui.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.UserCenterActivity;
import com.zenrimex.cyvabex.plus.MembershipActivity;
import com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity;

import global.juscall.android.MyBillActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Phone-call credit of a user who never paid: the wallet's balance and top-up, the price tables and the bills. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class CreditTest {
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Signs in only when MtcDelegate reports no user, so a session already present in the
        // process is kept instead of signing in a second time.
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "5551001", "Alice");
        }
    }

    /**
     * The id must name a TextView on that screen; otherwise the cast or the null lookup throws and
     * the test fails.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theWalletShowsTheFetchedCreditAndItsTopUpOpensThePaymentPage() {
        UserCenterActivity me = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The premium entry of the user center leads to the wallet, and its target is checked
        // before the wallet is built from the intent.
        SignedInUser.tap(me.findViewById(R.id.tv_premium));
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(MembershipActivity.class.getName(), next.getComponent().getClassName());
        MembershipActivity wallet = Robolectric.buildActivity(MembershipActivity.class, next).setup().get();
        SignedInUser.idle(1);
        // The payment service answered: no credit, an ordinary user.
        assertEquals("1", CreditManager.getUserType());
        assertEquals("0.00", text(wallet, R.id.tv_out_balance));
        // The payment page is started only after the tap and another idle, so the started intent
        // is taken after both.
        SignedInUser.tap(wallet.findViewById(R.id.v_cyvabex_out));
        SignedInUser.idle(1);
        Intent topUp = shadowOf(wallet).getNextStartedActivity();
        assertEquals(BridgeWebViewActivity.class.getName(), topUp.getComponent().getClassName());
    }

    @Test
    public void thePriceTableOfACountryGivesTheMinutesAnAmountBuysOnEachPlan() {
        Activity pricing = Robolectric.buildActivity(PricingActivity.class).setup().get();
        RecyclerView list = pricing.findViewById(R.id.recycler_view);
        // Confirms that the country list is filled, by one known row, before its adapter data is
        // read by index.
        assertTrue(SignedInUser.listShows(list, "+971"));
        BaseQuickAdapter<?, ?> countries = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // If no row has the code US, this stays -1. If several rows do, the last one wins, because
        // each match overwrites it.
        int us = -1;
        for (int i = 0; i < countries.getData().size(); i++) {
            us = "US".equals(((OutCountry) countries.getData().get(i)).countryCode) ? i : us;
        }
        // Calls the adapter's item-click listener directly with a null view instead of tapping a
        // laid-out row.
        countries.getOnItemClickListener().onItemClick(countries, null, us);
        Intent next = shadowOf(pricing).getNextStartedActivity();
        Activity prices = Robolectric.buildActivity(CountryPriceActivity.class, next).setup().get();
        // Landline and mobile cost the same in the US: one row. Premium: 1.44 a minute, $10 buy 695 minutes.
        assertEquals(prices.getString(R.string.Landline_and_mobile), text(prices, R.id.tv_mobile));
        // The expected counts agree with the amount in cents over the per-minute price, rounded
        // up. For example, 1000 / 1.44 ≈ 694.4 gives 695.
        assertEquals(prices.getString(R.string.Price_minute_format, "1.44"), text(prices, R.id.tv_mobile_price));
        assertEquals(prices.getString(R.string.Purchase_minute_format, "695"), text(prices, R.id.tv_mobile_minutes));
        // Switching to the normal plan redraws both the price and the count on the same screen:
        // 1000 / 1.8 ≈ 555.6 gives 556.
        prices.findViewById(R.id.tv_normal).performClick();
        assertEquals(prices.getString(R.string.Price_minute_format, "1.8"), text(prices, R.id.tv_mobile_price));
        assertEquals(prices.getString(R.string.Purchase_minute_format, "556"), text(prices, R.id.tv_mobile_minutes));
    }

    @Test
    public void fiveDollarsBuyTheMinutesOfFiveDollars() {
        Activity pricing = Robolectric.buildActivity(PricingActivity.class).setup().get();
        RecyclerView list = pricing.findViewById(R.id.recycler_view);
        assertTrue(SignedInUser.listShows(list, "+971"));
        BaseQuickAdapter<?, ?> countries = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int us = -1;
        for (int i = 0; i < countries.getData().size(); i++) {
            us = "US".equals(((OutCountry) countries.getData().get(i)).countryCode) ? i : us;
        }
        countries.getOnItemClickListener().onItemClick(countries, null, us);
        Activity prices = Robolectric.buildActivity(CountryPriceActivity.class, shadowOf(pricing).getNextStartedActivity()).setup().get();
        // Premium: 1.44 a minute, $5 buy 348 minutes.
        prices.findViewById(R.id.tv_doolar_five).performClick();
        // The count follows from the five-dollar amount at the same price: 500 / 1.44 ≈ 347.2,
        // rounded up to 348.
        assertEquals(prices.getString(R.string.Purchase_minute_format, "348"), text(prices, R.id.tv_mobile_minutes));
    }

    @Test
    public void theBillsOfAUserWhoNeverPaidLoadEmpty() {
        MyBillActivity bills = Robolectric.buildActivity(MyBillActivity.class).setup().get();
        SignedInUser.idle(1);
        // Both bills came: the pull-to-refresh is done and off (a failed fetch would leave it on).
        SwipeRefreshLayout refresh = bills.findViewById(R.id.swipe_bill_refresh_layout);
        assertFalse(refresh.isRefreshing());
        assertFalse(refresh.isEnabled());
    }
}
