package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.cyvabex.server.ApiServer;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A phone-number call from the dialpad by a user without call credit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class OutCallTest {

    @Test
    public void dialpadCallOfAUserWithoutOutCallMembershipIsNotPlaced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "5550401", "Alice");
        }
        String number = "+12025550123";
        Person person = Person.fromIdsAndAvatarsWithPhone(UserIdUtils.formatUserUri(1, number), number, number, null, null, number);
        assertTrue(CallLauncher.startCallOrMinCall(app, person, "dialpad"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MinCallActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MinCallActivity> controller =
                Robolectric.buildActivity(MinCallActivity.class, next).setup();
        MinCallActivity screen = controller.get();
        // The server is asked on a background thread.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            SignedInUser.idle(1);
        }
        // Without an out-call membership the server gives no number to call from: the call is not placed.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SignedInUser.shows(screen.getWindow().getDecorView(), screen.getString(com.cyvabex.R.string.call_ended)));
        assertTrue(SignedInUser.shows(screen.getWindow().getDecorView(), number));
        controller.pause().stop().destroy();
    }

}
