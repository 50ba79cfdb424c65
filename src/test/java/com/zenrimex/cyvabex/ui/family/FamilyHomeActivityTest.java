/*
 * Robolectric tests of the family home screen's container fragment. With no family stored, the
 * screen hosts the guide fragment, and the guide's create button offers the plan dialog. When a
 * family is written to Realm while the screen is stopped, the container switches to the main
 * fragment and shows the family's name once the screen resumes. Helpers read the container
 * fragment and look a family up in Realm by org id.
 */
package com.zenrimex.cyvabex.ui.family;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcOrg;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.plus.FamilyDialog;
import com.zenrimex.cyvabex.plus.MembershipActivity;

import com.zenrimex.cyvabex.db.ServerFamily;
import com.zenrimex.cyvabex.realm.RealmHelper;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        // The plan offer is a dialog in the guide's child fragment manager, so those children are
        // searched by type. One match is enough.
        boolean offered = false;
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            offered |= f instanceof FamilyDialog;
        }
        assertTrue(offered);
    }

    /**
     * The family screen waits behind the wallet, which fetches the family I bought on another device meanwhile:
     * back on the family screen the family shows instead of the guide.
     */
    @Test
    public void familyBoughtWhileAwayShowsOnReturn() {
        Context context = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(context, "15550005011", "Jan");
        ActivityController<FamilyHomeActivity> home = Robolectric.buildActivity(FamilyHomeActivity.class).setup();
        SignedInUser.idle(1);
        assertTrue(content(home.get()) instanceof FamilyGuideFragment);

        // Pausing, saving state and stopping, in the order Android uses when a screen goes to the
        // background, so the family arrives while the screen is stopped.
        home.pause().saveInstanceState(new Bundle()).stop();
        // The org fake records a family bought by me and returns its org id, which is used later
        // to find the stored row.
        int org = MtcOrg.familyBoughtBy(me, "Cabin");
        // Only the wallet's setup is needed. Its controller is not kept or touched again.
        Robolectric.buildActivity(MembershipActivity.class).setup();
        assertTrue(SignedInUser.await(() -> stored(org)));
        // The swap to the main fragment is awaited before restart, so it must happen while the
        // screen is still stopped.
        assertTrue(SignedInUser.await(() -> content(home.get()) instanceof FamilyMainFragment));
        home.restart().start().resume();
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(home.get().getWindow().getDecorView(), "Cabin")));
    }

    /**
     * Opens its own Realm, which try-with-resources closes. Only the presence of a row with that
     * orgId is returned, so no managed object escapes.
     */
    private static boolean stored(int orgId) {
        try (Realm realm = RealmHelper.getRealm()) {
            return realm.where(ServerFamily.class).equalTo("orgId", orgId).findFirst() != null;
        }
    }

    private static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
