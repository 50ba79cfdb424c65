/*
 * Covers ads for a fresh unpaid account in the sandbox app. The first test builds SplashActivity
 * and waits for it to finish into MainActivity with no native ad view. It then opens the messages
 * tab and checks that no entry carries a view. The second test goes from the user centre to the
 * call-ringtone page, picks a row of view type 0 and saves. It dismisses the Premium offer and
 * accepts the rewarded-ad dialog, then expects a failure toast, no reward and an unchanged
 * ringtone.
 */
package com.zenrimex.cyvabex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.ui.RingtonePlayer;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.UserCenterActivity;
import com.zenrimex.cyvabex.plus.AdRewardUtils;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.settings.Ringtone2;
import com.zenrimex.cyvabex.settings.RingtonesActivity;
import com.zenrimex.cyvabex.settings.RingtonesFragment;
import com.zenrimex.cyvabex.ui.ad.AdRewardsDialog;
import com.zenrimex.cyvabex.ui.splash.SplashActivity;
import com.zenrimex.cyvabex.ui.tab.message.MessageEntry;
import com.zenrimex.cyvabex.ui.tab.message.MessageFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Ads for an unpaid user, every source answering no fill: the launch ad gives way to the main screen,
 * the messages tab has no ad row, and a rewarded ad offered after the Premium offer is declined
 * unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class AdsNoFillTest {

    /**
     * Searches only the top-level fragments of the support manager, not child managers, and
     * returns the first instance of the type or null.
     */
    private static <T> T find(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void unfilledLaunchAdOpensMainScreenAndMessagesTabHasNoAdRow() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "5553001", "Bea");
        // Precondition: the ad paths run only while shouldShowAds holds for this account.
        assertTrue(PremiumGuard.shouldShowAds(app));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes only after its ad request resolves, so this polls for up to 5 s.
        assertTrue(SignedInUser.await(splash::isFinishing));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // No native ad background was ever added to the splash window.
        assertNull(splash.getWindow().getDecorView().findViewById(R.id.nativeAdBackground));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(2).performClick();
        // The condition never holds, so await always runs all 100 rounds: 100 × 50 ms = 5 s of
        // real sleep and 100 × 100 ms = 10 s of looper time, which lets delayed ad loads settle.
        SignedInUser.await(() -> false);
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager()
                .findFragmentByTag("tab_" + MainActivity.TAB_IM);
        assertTrue(messages.isVisible());
        RecyclerView list = messages.getRecyclerView();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (Object entry : adapter.getData()) {
            // A null view on every entry means no ad row was placed in the list.
            assertNull(((MessageEntry) entry).getView());
        }
    }

    @Test
    public void declinedPremiumOffersARewardedAdThatUnlocksNothing() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "5553002", "Cy");
        UserCenterActivity me = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // tap re-enables the ButterKnife debouncer that an earlier test may have left off.
        SignedInUser.tap(me.findViewById(R.id.tab_ringtone));
        RingtonesActivity ringtones = Robolectric.buildActivity(RingtonesActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        SignedInUser.idle(1);
        RingtonesFragment callPage = null;
        for (Fragment f : ringtones.getSupportFragmentManager().getFragments()) {
            // The activity hosts several RingtonesFragments; the one whose argument is TYPE_CALL
            // is kept, and the last match wins if there are several.
            if (f instanceof RingtonesFragment && f.getArguments().getInt("extra_ringtone_type") == RingtonesActivity.TYPE_CALL) {
                callPage = (RingtonesFragment) f;
            }
        }
        RecyclerView list = callPage.getView().findViewById(R.id.recycler_view);
        // The boolean is ignored; the call is made only for its measure and layout.
        SignedInUser.listShows(list, ""); // lays the rows out
        View vipRow = null;
        // With no break and a downward index, each match overwrites vipRow, so it ends as the
        // topmost laid-out child of view type 0.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == 0) vipRow = list.getChildAt(i);
        }
        // The reward key comes from the Ringtone2 tagged on the row's vip view, and the assertion
        // near the end reads this same key.
        String key = AdRewardUtils.ringtoneKey((Ringtone2) vipRow.findViewById(R.id.vip).getTag());
        // Stored so the end of the test can show that saving a locked row changed nothing.
        String before = RingtonePlayer.getRingtoneSetting(ringtones, RingtonesActivity.TYPE_CALL);
        vipRow.performClick();
        SignedInUser.idle(1);
        shadowOf(ringtones).clickMenuItem(R.id.action_save);
        SignedInUser.idle(1);

        PremiumDialog offer = find(ringtones, PremiumDialog.class);
        assertNotNull(offer);
        // Dismissing the offer is what brings up the rewarded-ad dialog found next.
        offer.dismiss();
        SignedInUser.idle(1);
        AdRewardsDialog ad = find(ringtones, AdRewardsDialog.class);
        assertNotNull(ad);
        SignedInUser.tap(ad.getView().findViewById(R.id.tv_ok));
        String failed = app.getString(R.string.request_failed_please_try_again);
        // Polls until the latest toast is the request-failed string.
        assertTrue(SignedInUser.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        // A zero reward and an open ringtone screen show that nothing was unlocked.
        assertEquals(0L, ProfileManager.getInstance(app).getReward(key));
        assertFalse(ringtones.isFinishing());
        assertEquals(before, RingtonePlayer.getRingtoneSetting(ringtones, RingtonesActivity.TYPE_CALL));
    }
}
