/*
 * Tests the friends tab on two landscape screen sizes. Each test signs in Ivy, adds Jill as a
 * friend, opens the main screen on the Friends tab and taps Jill's row through tapFriend. A wide
 * phone must show Jill's card as an InfoFragment in the pane beside the list and start no screen.
 * A tablet must leave that pane empty and open InfoActivity instead. Each test's qualifiers choose
 * the layout.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.ui.tab.friend.FriendsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The friends tab on a landscape screen, whose layout has a pane beside the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class MainActivityTwoPaneTest {

    /** Signs in with one friend, opens the friends tab and taps her row; returns the tab. */
    private static FriendsFragment tapFriend() {
        Application app = RuntimeEnvironment.getApplication();
        // Ends any session still open, so Ivy's sign-in starts from a signed-out engine.
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(2);
        }
        SignedInUser.signIn(app, "+12025550131", "Ivy");
        MtcCloud.addAccount("phone", "+12025550132", "pw", "Jill");
        // Records Jill as Ivy's friend on the engine side; onRefresh below loads her into the
        // list.
        MtcBuddy.Mtc_BuddyAddRelation(0, 13, "[phone:+12025550132@im.example]", "Jill", "");
        SignedInUser.idle(1);
        // The tab_index extra opens the main screen straight on the Friends tab, with no tap on
        // the bottom bar.
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab_index", MainActivity.TAB_FRIENDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SignedInUser.idle(1);
        FriendsFragment tab = (FriendsFragment) main.getSupportFragmentManager()
                .findFragmentByTag("tab_" + MainActivity.TAB_FRIENDS);
        // Both test configurations use a layout that has this pane container, even the tablet one
        // that leaves it empty.
        assertNotNull(tab.getView().findViewById(R.id.right_fragment));
        tab.onRefresh();
        RecyclerView list = tab.getRecyclerView();
        // Waits until a laid-out row shows Jill, so the loop below can find her among the visible
        // children.
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Jill")));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (SignedInUser.shows(row, "Jill")) {
                row.performClick();
                SignedInUser.idle(1);
                return tab;
            }
        }
        // Reached only when no visible row shows Jill, even though the wait above found one.
        throw new AssertionError("no row for Jill");
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void wideScreenShowsTheFriendsCardBesideTheList() {
        FriendsFragment tab = tapFriend();
        Fragment card = tab.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        assertTrue(card instanceof InfoFragment);
        assertTrue(card.isAdded());
        // The card appears inside the tab, so no activity may be started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletListFillsTheWidthAndOpensTheCardOnItsOwn() {
        FriendsFragment tab = tapFriend();
        // On sw720dp the pane holds no fragment; the tap starts InfoActivity instead, as the
        // intent below shows.
        assertNull(tab.getChildFragmentManager().findFragmentById(R.id.right_fragment));
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), card.getComponent().getClassName());
    }
}
