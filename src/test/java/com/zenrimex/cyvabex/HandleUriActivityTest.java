/*
 * Opens links the way the system does. An ACTION_VIEW BROWSABLE intent resolves through the
 * manifest to `HandleUriActivity`, which finishes and hands off to `MainActivity`; the test then
 * checks which screen `MainActivity` starts next. Before each test the user is signed in, or, when
 * a session remains, the app's logged-in user is set again from the engine profile. Afterwards any
 * call or meeting is ended. The tests cover app screens, a user card found by username, a meeting
 * joined by number, the premium offer, unknown and foreign links, and a link during a call.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.conf.ConfActivityA;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.settings.ThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Links opened from a browser or another app: through HandleUriActivity to the main screen, then to the link's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class HandleUriActivityTest {
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        if (!MtcDelegate.isLoggedIn()) {
            SignedInUser.signIn(app, "+12025550171", "Lia");
        } else {
            // The engine is still logged in here, so only the app's record of the user is
            // restored, in case an earlier test cleared it.
            MtcDelegate.setLoginedUser(app, com.cyvabex.cloud.lemon.MtcProf.Mtc_ProfGetCurUser());
        }
    }

    @After
    public void leaveMeetingAndCall() {
        com.zenrimex.cyvabex.call.bean.CallItem call = com.zenrimex.cyvabex.manager.CallManager.getInstance().getCurrentCall();
        if (call != null) {
            com.zenrimex.cyvabex.manager.CallManager.getInstance().terminateCall(call, 1000, "self");
            SignedInUser.idle(2);
        }
        // `getCurrentConf` gives null when no meeting is open, and then nothing is left.
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        if (info != null) {
            ConfManager.getInstance().leaveConf(info);
            SignedInUser.idle(2);
        }
    }

    /** Opens the link as the system does (the manifest picks the activity) and returns the main screen it lands on. */
    private MainActivity open(String link) {
        // `CATEGORY_BROWSABLE` is what a browser adds, so resolution checks the intent filter
        // accepts browser links.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        // The link is the assertion message, so a failure names the link that did not resolve.
        assertNotNull(link, handler);
        assertEquals(HandleUriActivity.class.getName(), handler.activityInfo.name);
        HandleUriActivity uri = Robolectric.buildActivity(HandleUriActivity.class, view).setup().get();
        // `HandleUriActivity` finishes at once and forwards to `MainActivity`; the link's own
        // screen is started by the main screen.
        assertTrue(uri.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building the main screen from the forwarded intent passes the link on to it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        SignedInUser.idle(2);
        assertFalse(main.isFinishing());
        return main;
    }

    /**
     * Each call removes one queued start and returns null once the queue is empty, so successive
     * calls walk the queue.
     */
    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void appLinksOpenTheirScreens() {
        open("https://chatapp.example/theme");
        assertEquals(ThemeActivity.class.getName(), nextScreen());
        // The custom scheme is checked as well as the https host.
        open("cyvabex://open/qr");
        assertEquals(MyQRActivity.class.getName(), nextScreen());
    }

    @Test
    public void userCardLinkFindsTheUserAndOpensTheirCard() {
        // The account is registered by username, matching the `u` query parameter of the link.
        String bob = MtcCloud.addAccount("username", "bobby71", "pw", "Bob");
        open("https://www.chatapp.example/u?u=bobby71");
        // `await` gives the lookup of `bobby71` time before the card intent is read.
        assertTrue(SignedInUser.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), card.getComponent().getClassName());
        // The person travels as a parcelable inside the `extra_data` bundle.
        Person person = card.getBundleExtra("extra_data").getParcelable("person");
        assertEquals(bob, person.getUid());
    }

    @Test
    public void meetingLinkJoinsTheMeetingOfItsNumber() {
        String host = MtcCloud.addAccount("phone", "+12025550172", "pw", "Host");
        // `confStartedBy` creates a meeting with this number for the link to join.
        MtcCloud.confStartedBy(host, "8888000172");
        open("https://chatapp.example/m/8888000172");
        assertEquals(ConfActivityA.class.getName(), nextScreen());
        ConfInfo info = ConfManager.getInstance().getCurrentConf();
        assertEquals("8888000172", info.getConfNumber());
        assertEquals(6, info.getInfoState());
    }

    @Test
    public void premiumLinkShowsTheOfferToAnUnpaidUser() {
        MainActivity main = open("https://chatapp.example/premium");
        // The offer is a `PremiumDialog` fragment on the main screen, tagged with its class name,
        // and no other screen is started.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(PremiumDialog.class.getName()) instanceof PremiumDialog);
        assertNull(nextScreen());
    }

    @Test
    public void unknownLinksLandOnTheMainScreen() {
        MainActivity main = open("https://chatapp.example/nothing-here");
        assertNull(nextScreen());
        // No dialog fragment of any kind may be showing for an unknown path.
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof androidx.fragment.app.DialogFragment));
        // Another site's link is not one of the app's, whatever its path.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/theme"));
        Robolectric.buildActivity(HandleUriActivity.class, other).setup();
        // The main screen is built from whatever intent `HandleUriActivity` queued.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SignedInUser.idle(2);
        assertNull(nextScreen());
    }

    @Test
    public void linkDuringACallReturnsToTheCall() {
        String uid = MtcCloud.addAccount("phone", "+12025550173", "pw", "Kim");
        com.cyvabex.ui.CallLauncher.startCall(app, Person.fromIds("[phone:+12025550173@im.example]", uid, "Kim"), false, "test");
        SignedInUser.idle(2);
        // Each `nextScreen` call removes one start, so the empty loop drains every screen the call
        // opened.
        while (nextScreen() != null) {
            // the call screen the call opened
        }
        HandleUriActivity uri = Robolectric.buildActivity(HandleUriActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://chatapp.example/theme"))).setup().get();
        assertTrue(uri.isFinishing());
        // Exactly one start follows the link: the call screen, not the theme screen.
        assertEquals(com.zenrimex.cyvabex.call.CallActivityA.class.getName(), nextScreen());
        assertNull(nextScreen());
    }
}
