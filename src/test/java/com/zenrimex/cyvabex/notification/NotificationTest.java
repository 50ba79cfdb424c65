/*
 * Checks that a text message from another account, arriving while no screen of the app has been
 * started, is posted as a notification with two actions. It also checks that the first action,
 * mark as read, removes the notification. One account signs in through RxLogin and is stored as
 * the logged-in user, then MtcCloud delivers a text from a second account. The notification is
 * built off the main thread, so both waits alternate main-looper time with real sleeps and search
 * the posted notifications by body text.
 */
package com.zenrimex.cyvabex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.rx.RxLogin;

import io.reactivex.observers.TestObserver;

import java.time.Duration;

import com.zenrimex.cyvabex.RoomyDeviceApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** A message from a friend while the app is in the background: a notification with its actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class NotificationTest {

    private static void idle(long ms) {
        // Runs main-looper tasks that fall due within the given span of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the first posted notification whose EXTRA_TEXT contains the text, skipping those
     * with no text, or null if none matches.
     */
    private static Notification find(NotificationManager manager, String text) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence body = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (body != null && body.toString().contains(text)) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void messageNotificationWithMarkReadAndReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets the app's start-up work on the main looper finish before login begins.
        idle(100);
        MtcCloud.addAccount("phone", "5550122", "pw", "Carol");
        MtcCloud.addAccount("phone", "5550123", "pw", "Dave");
        // test() subscribes at once; the login only completes while idle(2000) runs the looper,
        // after which a single true is expected.
        TestObserver<Boolean> login = RxLogin.login(app, "phone", "5550122", "pw", null).test();
        idle(2000);
        login.assertValue(true);
        // As the login screens do once signed in (AccountManager.onLoginSuccess).
        MtcDelegate.setLoginedUser(app, MtcProf.Mtc_ProfGetCurUser());

        MtcCloud.textFrom("[phone:5550123@im.example]", "see you at noon");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is built on a worker thread, then posted on the main one.
        Notification notification = null;
        // At most 50 rounds, each with 100 ms of looper time and 100 ms of real sleep, so the wait
        // gives up after about 5 s of real time.
        for (int i = 0; i < 50 && notification == null; i++) {
            idle(100);
            // Idling the looper does not advance the worker thread, so the real sleep is what
            // gives it time to build the notification.
            Thread.sleep(100);
            notification = find(manager, "see you at noon");
        }
        assertNotNull("no message notification", notification);
        assertEquals(2, notification.actions.length);
        assertEquals(app.getString(R.string.Mark_as_read), notification.actions[0].title.toString());

        // getSavedIntent recovers the broadcast intent held in the action's PendingIntent, which
        // is then handed straight to the receiver.
        Intent markRead = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        new NotificationBroadcastReceiver().onReceive(app, markRead);
        // The same bounded wait, now until no notification carries the text any more.
        for (int i = 0; i < 50 && find(manager, "see you at noon") != null; i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertTrue("mark as read left the notification", find(manager, "see you at noon") == null);
    }
}
