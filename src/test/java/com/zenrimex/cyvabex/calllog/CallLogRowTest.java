/*
 * Checks that a call placed from the main screen and then hung up appears as a properly laid-out
 * row in the Calls tab. The test signs in only if no session exists and builds MainActivity as the
 * logged-in user. It then places a call with SignedInUser.callPeer, hangs up with the close button
 * and destroys the call screen. Next it switches to the Calls tab and waits for the peer's row,
 * because logs are written asynchronously.
 */
package com.zenrimex.cyvabex.calllog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.call.CallActivityA;
import com.zenrimex.cyvabex.manager.CallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The Calls tab after the signed-in user has called someone from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class CallLogRowTest {

    @Test
    public void placedCallShowsAsALaidOutRowInTheCallsTab() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        String carol = MtcCloud.addAccount("phone", "5550302", "pw3", "Carol");
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "5550301", "Dave");
        }
        // The engine's current profile is recorded as the logged-in user before MainActivity is
        // built from it.
        MtcDelegate.setLoginedUser(app, MtcProf.Mtc_ProfGetCurUser());
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        SignedInUser.idle(2);

        // The call is placed with the main activity as its context, so it starts from the main
        // screen.
        ActivityController<CallActivityA> callScreen = SignedInUser.callPeer(main, "5550302", carol, "Carol", false);
        SignedInUser.idle(2);
        SignedInUser.tap(callScreen.get().findViewById(R.id.cib_call_button_close1));
        SignedInUser.idle(2);
        // After the close tap and idling, no call remains current, so the log for this call can be
        // written.
        assertNull(CallManager.getInstance().getCurrentCall());
        callScreen.pause().stop().destroy();

        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(1).performClick();
        SignedInUser.idle(2);
        Fragment calls = main.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_CALLS);
        RecyclerView list = calls.getView().findViewById(R.id.recycler_view);
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(list, "Carol")));
        View row = null;
        // Scans the attached rows and keeps the last one that shows the peer's name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInUser.shows(list.getChildAt(i), "Carol")) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        assertTrue(row.isShown());
        // The row must be laid out with a height above 0 and below 1920 / 4 = 480 pixels, so a
        // collapsed or oversized row fails.
        assertTrue(row.getHeight() > 0 && row.getHeight() < 1920 / 4);
        mainScreen.pause().stop().destroy();
    }
}
