package com.zenrimex.cyvabex.ui.family;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvabex.R;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.plus.FamilyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class FamilyHomeActivityTest {

    /** Without a family the guide shows; creating one offers the family plan to an unpaid user. */
    @Test
    public void createFamilyOffersThePlan() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550005001", "Ivy");
        FragmentActivity activity = Robolectric.buildActivity(FamilyHomeActivity.class).setup().get();
        SignedInUser.idle(1);
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(content instanceof FamilyGuideFragment);

        SignedInUser.tap(content.requireView().findViewById(R.id.btn_create));
        SignedInUser.idle(1);
        boolean offered = false;
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            offered |= f instanceof FamilyDialog;
        }
        assertTrue(offered);
    }
}
