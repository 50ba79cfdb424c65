/*
 * Checks what happens when ads have no fill, under Robolectric. One test shows the reward dialog
 * in a ringtones activity, taps ok, and checks that the stored reward stays 0 and the premium gate
 * still refuses the setting. The other starts the ad SDK and checks that a native load ends in a
 * single coded error with no value.
 */
package com.zenrimex.cyvabex.ui.ad;

import static com.zenrimex.cyvabex.SignedInUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvabex.R;
import com.zenrimex.cyvabex.ads.HuaweiAdManager;
import com.zenrimex.cyvabex.ads.HuaweiNativeAds;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.settings.Ringtone2;
import com.zenrimex.cyvabex.settings.RingtonesActivity;

import io.reactivex.observers.TestObserver;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ads answer no fill: a rewarded ad unlocks nothing, a native ad load fails and the caller goes on. */
@RunWith(RobolectricTestRunner.class)
public class AdRewardsDialogTest {

    @Test
    public void unfilledRewardedAdUnlocksNothing() {
        RingtonesActivity host = Robolectric.buildActivity(RingtonesActivity.class).setup().get();
        Ringtone2 vip = new Ringtone2(3, "Echo", "Echo");
        String key = "ringtone#Echo";
        AdRewardsDialog.show(host, key);
        idle(3);
        AdRewardsDialog dialog = null;
        // The dialog is found by its type among the host's fragments, not by a tag. If more than
        // one matches, the last one in the list wins.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof AdRewardsDialog) {
                dialog = (AdRewardsDialog) f;
            }
        }
        TextView title = dialog.getView().findViewById(R.id.tv_title);
        assertEquals(host.getString(R.string.ad_rewards_ringtone_title), title.getText().toString());

        // The ok tap starts the reward flow. The two checks after it read the outcome through key
        // and through vip.
        dialog.getView().findViewById(R.id.tv_ok).performClick();
        idle(3);
        assertEquals(0L, ProfileManager.getInstance(host).getReward(key));
        assertFalse(PremiumGuard.canUseSetting(host, vip));
    }

    @Test
    public void nativeAdAnswersNoFill() {
        Context context = RuntimeEnvironment.getApplication();
        // test() subscribes only so that the SDK start runs. The start's own result is never
        // checked.
        HuaweiAdManager.initSdk(context).test();
        idle(3);
        TestObserver<Boolean> load = HuaweiNativeAds.load(context, "native-unit", "message").test();
        idle(3);
        // A failed load emits no Boolean, so the test asserts both no values and exactly one
        // error. The error's type shows it is the code's own coded failure.
        load.assertNoValues();
        assertEquals(1, load.errorCount());
        assertTrue(load.errors().get(0) instanceof CodedException);
    }
}
