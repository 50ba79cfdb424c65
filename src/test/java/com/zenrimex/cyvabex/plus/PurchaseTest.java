/*
 * Exercises the wallet, the Premium plan page and the premium gates under Appc, with billing that
 * leaves the user unpaid. The first test opens PremiumDialog through RxPurchaseHelper, checks the
 * plan rows and the buy label, buys, then dismisses and expects the helper to emit false. The
 * second test holds premium for a day and expects the Plus entry to open no dialog. The third test
 * walks a gated ringtone through missing, expired and unexpired rewards and then premium. After
 * each test the premium due time and the ringtone reward are reset to 0, so every test starts
 * unpaid and gated.
 */
package com.zenrimex.cyvabex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvabex.R;
import com.zenrimex.cyvabex.Appc;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.settings.Ringtone2;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The wallet and the Premium plan page with billing that answers unpaid, and the gate rules. The
 * application is Appc, the one that supplies the pay platforms (App's only platform has no plans).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Appc.class)
public class PurchaseTest {

    @After
    public void clearMembership() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProfileManager.getInstance(context).setPremiumDue(0);
        // Resets the reward stored under this key to 0, so a reward set by ringtoneGateRules does
        // not open the ringtone in a later test.
        ProfileManager.getInstance(context).setReward("ringtone#Echo", 0);
    }

    private static void idle() {
        // Runs every main-looper task already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the activity's top-level fragments are searched, not child fragments; returns the first
     * one of the type, or null.
     */
    private static <T extends Fragment> T find(MembershipActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void walletPremiumPlansBuyStaysUnpaid() {
        MembershipActivity wallet = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        idle();
        TextView premiumSummary = wallet.findViewById(R.id.tv_summary_premium);
        assertEquals(wallet.getString(R.string.CyvaBex_Premium_description), premiumSummary.getText().toString());

        // test() subscribes at once, so the value sent when the dialog closes can be asserted
        // later.
        TestObserver<Boolean> closed = new RxPurchaseHelper<>(wallet, PremiumDialog.class,
                wallet.getSupportFragmentManager(), PremiumDialog.isPurchasable("wallet")).requestPurchase().test();
        idle();
        PremiumDialog dialog = find(wallet, PremiumDialog.class);
        // Rows are checked in order year, six months and month, each row's month count matched by
        // index.
        int[] planIds = {R.id.plus_one_year, R.id.plus_six_months, R.id.plus_one_month};
        String[] months = {"12", "6", "1"};
        for (int i = 0; i < planIds.length; i++) {
            TextView count = dialog.getView().findViewById(planIds[i]).findViewById(R.id.tv_month_count);
            assertEquals(months[i], count.getText().toString());
        }
        Button buy = dialog.getView().findViewById(R.id.purchase_button_inner);
        assertEquals(wallet.getString(R.string.Continue), buy.getText().toString());

        buy.performClick();
        idle();
        assertFalse(PremiumManager.isPremium(wallet));
        dialog.dismiss();
        idle();
        // Dismissing without payment gives the single value false.
        closed.assertValue(false);
        assertEquals(wallet.getString(R.string.CyvaBex_Premium_description), premiumSummary.getText().toString());
    }

    @Test
    public void plusIsRefusedWhilePremiumIsHeld() {
        Context context = RuntimeEnvironment.getApplication();
        // 86_400_000 ms is 24 hours, so premium is held until a day from now.
        ProfileManager.getInstance(context).setPremiumDue(System.currentTimeMillis() + 86_400_000L);
        MembershipActivity wallet = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        wallet.findViewById(R.id.v_plus).performClick();
        idle();
        // Null means the Plus tap added no PlusPurchaseDialog to the wallet.
        assertNull(find(wallet, PlusPurchaseDialog.class));
    }

    /** Only type-3 ringtones are gated; an unexpired ad reward or premium opens them, an expired one does not. */
    @Test
    public void ringtoneGateRules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Ringtone2 vip = new Ringtone2(3, "Echo", "Echo");
        // A type-0 ringtone is usable with no reward or premium, while the type-3 one is gated.
        assertTrue(PremiumGuard.canUseSetting(context, new Ringtone2(0, "default", "Default")));
        assertFalse(PremiumGuard.canUseSetting(context, vip));

        // A reward that ended 1000 ms ago leaves the ringtone gated; one ending 60 s from now
        // opens it.
        ProfileManager.getInstance(context).setReward(AdRewardUtils.ringtoneKey(vip), System.currentTimeMillis() - 1000);
        assertFalse(PremiumGuard.canUseSetting(context, vip));
        ProfileManager.getInstance(context).setReward(AdRewardUtils.ringtoneKey(vip), System.currentTimeMillis() + 60_000);
        assertTrue(PremiumGuard.canUseSetting(context, vip));

        // With the reward cleared, 60 s of premium is enough on its own to open the ringtone.
        ProfileManager.getInstance(context).setReward(AdRewardUtils.ringtoneKey(vip), 0);
        ProfileManager.getInstance(context).setPremiumDue(System.currentTimeMillis() + 60_000);
        assertTrue(PremiumGuard.canUseSetting(context, vip));
    }
}
