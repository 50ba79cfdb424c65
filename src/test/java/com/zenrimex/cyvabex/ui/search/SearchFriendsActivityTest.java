/*
 * Drives the Discover tab's search from the main screen. Bottom-bar child 3, counted from zero,
 * selects the tab, whose fragment is looked up by its tag. The tab's toolbar search action then
 * starts the search screen. The queue of started intents is emptied first, so the next intent
 * taken is the search screen. An ID registered through MtcCloud is typed in, and the test waits
 * for its row.
 */
package com.zenrimex.cyvabex.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The Discover tab's search: a user found by ID is drawn as a row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class SearchFriendsActivityTest {

    @Test
    public void searchByIdShowsTheUser() {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "15550009301", "Me");
        MtcCloud.addAccount("username", "carla5", "pw", "Carla");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInUser.idle(2);
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3).performClick();
        SignedInUser.idle(2);
        Fragment discover = main.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_DISCOVER);
        // Each call removes one started intent, and the loop stops once the queue is empty.
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        ((Toolbar) discover.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        Activity search = SignedInUser.open(Shadows.shadowOf(main).getNextStartedActivity());

        Button go = search.findViewById(R.id.btnSearch);
        // The button must read Search before it is pressed.
        assertEquals(search.getString(R.string.Search), go.getText().toString());
        ((EditText) search.findViewById(R.id.etSearch)).setText("carla5");
        go.performClick();
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(search.findViewById(R.id.rvSearchResult), "Carla")));
    }
}
