/*
 * Checks what happens when the main screen is left and later reopened. One test builds dynamic
 * launcher shortcuts from a friend's recent chat, then taps one to start a video call. The other
 * checks that a login the server ended while offline is reopened on return. Before each test,
 * `signIn` registers Dora through `MtcCloud` and keeps her uid in `peer`, logs out any session an
 * earlier test left, then signs in again. `endCalls` ends calls afterwards.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.call.CallActivityA;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.manager.CallManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The app going to the background and coming back: launcher shortcuts, and the engine's login reopened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class AppLifecycleTest {
    /**
     * The address text messages are sent from; its number is the one registered for Dora in
     * `signIn`.
     */
    private static final String DORA = "[phone:+12025550162@im.example]";
    private Application app;
    private String peer;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any test starts a call.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        peer = MtcCloud.addAccount("phone", "+12025550162", "pw", "Dora");
        // A login left by an earlier test is ended first, so `signIn` starts from a signed-out
        // engine either way.
        if (MtcDelegate.isLoggedIn()) {
            MtcDelegate.logout();
            SignedInUser.idle(2);
        }
        SignedInUser.signIn(app, "+12025550161", "Ann");
    }

    @After
    public void endCalls() {
        SignedInUser.endCalls();
    }

    /** The main screen shown, then left: the app goes to the background. */
    private static ActivityController<MainActivity> openAndLeaveMain() {
        // `setup` runs create, start and resume. Pause and stop then move the screen to the
        // background. The controller is returned so a test can start and resume it again.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SignedInUser.idle(2);
        main.pause().stop();
        return main;
    }

    @Test
    public void backgroundPublishesRecentChatsAsShortcutsThatStartAVideoCall() {
        // Dora as the friend list sync stores her; she writes.
        io.realm.Realm realm = com.zenrimex.cyvabex.realm.RealmHelper.getRealm();
        // The friend record is written inside one transaction, since Realm accepts writes only
        // within one.
        realm.beginTransaction();
        com.zenrimex.cyvabex.contact2.ServerFriend friend = new com.zenrimex.cyvabex.contact2.ServerFriend();
        friend.setUid(peer);
        friend.setSortKey("dora");
        friend.setName("Dora");
        friend.setRelationType(13);
        realm.copyToRealmOrUpdate(friend);
        realm.commitTransaction();
        // The message gives Dora a recent chat, which the shortcut list is built from.
        MtcCloud.textFrom(DORA, "hello");
        SignedInUser.idle(2);
        openAndLeaveMain();
        // The shortcuts are refreshed 30 s after the app went to the background.
        SignedInUser.idle(31);
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // `await` is wrapped in `assertTrue`, so the test fails if no shortcut ever shows up.
        assertTrue(SignedInUser.await(() -> !shortcuts.getDynamicShortcuts().isEmpty()));
        List<ShortcutInfo> list = shortcuts.getDynamicShortcuts();
        // Exactly one shortcut is expected, since Dora is the only chat.
        assertEquals(1, list.size());
        Intent tap = list.get(0).getIntent();
        // The shortcut's intent carries Dora's uid as `extra_uid`, and the same intent is used to
        // build the jump activity below.
        assertEquals(peer, tap.getStringExtra("extra_uid"));
        assertEquals("Dora", list.get(0).getShortLabel().toString());

        // The user taps the shortcut on the launcher: a video call to her.
        IntermediateJumpEmptyActivity jump = Robolectric.buildActivity(IntermediateJumpEmptyActivity.class, tap)
                .setup().get();
        SignedInUser.idle(2);
        // The jump activity finishes itself once it has handed the call on.
        assertTrue(jump.isFinishing());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertNotNull(screen);
        assertEquals(CallActivityA.class.getName(), screen.getComponent().getClassName());
        // The call is read from `CallManager`, not from the intent, to check its name, the
        // `shortcut_call` scenario and that it is video.
        CallItem call = CallManager.getInstance().getCurrentCall();
        assertEquals("Dora", call.getDisplayName());
        assertEquals("shortcut_call", call.getScenario());
        assertTrue(call.isVideoCall());
    }

    @Test
    public void comingBackReopensALoginTheServerDroppedWhileOffline() throws Exception {
        // The screen is backgrounded first, so the later resume counts as coming back.
        ActivityController<MainActivity> main = openAndLeaveMain();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back before the return.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The server ends the session while the phone is offline: no relogin is scheduled then.
        java.lang.reflect.Method notify = Class.forName("com.cyvabex.ui.MtcNotify")
                .getDeclaredMethod("notified", String.class, int.class, String.class);
        // `setAccessible` lets the reflective call go through whatever access `notified` declares.
        notify.setAccessible(true);
        notify.invoke(null, "MtcCliServerLogoutedNotification", 0,
                "{\"MtcCliStatusCodeKey\":57610,\"MtcCliReasonKey\":\"ReasonNetworkLost\"}");
        SignedInUser.idle(10);
        // Still logged out after the idle, which shows no relogin ran while the phone was offline.
        assertFalse(MtcDelegate.isLoggedIn());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The network was restored just before, and start plus resume bring the screen back. The
        // test then awaits the engine's login.
        main.start().resume();
        assertTrue(SignedInUser.await(MtcDelegate::isLoggedIn));
    }
}
