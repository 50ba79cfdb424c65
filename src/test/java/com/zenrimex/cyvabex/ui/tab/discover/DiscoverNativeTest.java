/*
 * Sets the cached WebView answer to false by reflection before the main screen is built. The
 * Discover tab then comes up as DiscoverFragment, whose meeting row must start the meeting choice
 * screen. forget clears the cached answer after each test, so the forced value does not carry into
 * tests that run later in the process.
 */
package com.zenrimex.cyvabex.ui.tab.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.conf.quick.ConfChoiceActivity;
import com.zenrimex.cyvabex.view.SuperJsWebView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The native Discover tab, which the app picks when the phone's WebView cannot be created
 * (SuperJsWebView.isWebViewAvailable). Robolectric's WebView always can, so the test stands for such a
 * phone by the answer the app keeps for the rest of the process after its one try.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class DiscoverNativeTest {

    /**
     * Writes the private static field webViewAvailable through reflection. The boxed Boolean
     * parameter lets null be written, which forget relies on.
     */
    private static void webViewWorks(Boolean answer) throws Exception {
        Field f = SuperJsWebView.class.getDeclaredField("webViewAvailable");
        f.setAccessible(true);
        f.set(null, answer);
    }

    @After
    public void forget() throws Exception {
        webViewWorks(null);
    }

    @Test
    public void meetingRowOpensTheMeetingChoice() throws Exception {
        // Set before MainActivity is built. The later cast to DiscoverFragment fails if the web
        // tab was picked instead.
        webViewWorks(false);
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "+12025550185", "Nina");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInUser.idle(2);
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3).performClick();
        SignedInUser.idle(2);
        DiscoverFragment discover = (DiscoverFragment) main.getSupportFragmentManager()
                .findFragmentByTag("tab_" + MainActivity.TAB_DISCOVER);
        RecyclerView list = discover.getRecyclerView();
        assertTrue("the meeting row is not shown", SignedInUser.listShows(list, "discover conf title"));
        assertTrue("the QR row is not shown", SignedInUser.listShows(list, "Q rcode"));
        // The position just past the headers, which is the first data row, where the meeting row
        // is expected.
        int meetingRow = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
        // Emptied so the next started intent is the one the tap causes.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        // The holder lookup returns null, and the test fails, if that position is not laid out.
        SignedInUser.tap(list.findViewHolderForAdapterPosition(meetingRow).itemView);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the meeting row opened nothing", next);
        assertEquals(ConfChoiceActivity.class.getName(), next.getComponent().getClassName());
    }
}
