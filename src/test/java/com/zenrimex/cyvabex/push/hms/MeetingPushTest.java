/*
 * Feeds a meeting invitation push through CyvaBexHmsMessageService and checks that it starts
 * ConfPushNotificationService. That service's foreground notification must be titled with the
 * meeting's display name. The push is two-level JSON: an outer message of type Conf from Frank,
 * whose content carries, as a string, the meeting info with the signed-in user in its candidate
 * list.
 */
package com.zenrimex.cyvabex.push.hms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.huawei.hms.push.HmsMessaging;
import com.huawei.hms.push.RemoteMessage;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.push.ConfPushNotificationService;
import com.zenrimex.cyvabex.utils.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A meeting pushed while the app is in the background shows its invitation notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class MeetingPushTest {

    @Test
    public void pushedMeetingShowsItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "+12025550178", "Erin");
        // The signed-in user's uid goes into the candidate list, so the invitation is for this
        // user.
        String me = ProfileManager.getInstance(app).getUid();
        String conf = new JSONObject().put("MtcConfInfoContentKey", "confStart").put("MtcConfNumberKey", "700123")
                .put("MtcConfDisplayNameKey", "Weekly sync")
                .put("MtcConfCandListKey", new JSONArray().put(new JSONObject().put("MtcConfInfoUserIdKey", me)))
                .toString();
        // The outer push is addressed to the logged-in user. Its content is a JSON string whose
        // content field is the meeting JSON, itself a string, so the meeting info is encoded
        // twice.
        String push = new JSONObject().put("to", AppPrefs.getLoginedUser(app)).put("MtcImInfoTypeKey", "Conf")
                .put("MtcImLabelKey", "Org/uid-frank").put("MtcImDisplayNameKey", "Frank")
                .put("MtcImInfoContentKey", new JSONObject().put("content", conf).toString()).toString();
        CyvaBexHmsMessageService hms = Robolectric.setupService(CyvaBexHmsMessageService.class);
        hms.onMessageReceived(new RemoteMessage(HmsMessaging.messageIntent(app, push).getExtras()));
        // The handler only starts the service; Robolectric records the start, and the test runs
        // the service below.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the pushed meeting started no service", started);
        assertEquals(ConfPushNotificationService.class.getName(), started.getComponent().getClassName());

        ConfPushNotificationService service = Robolectric.buildService(ConfPushNotificationService.class, started)
                .create().startCommand(0, 1).get();
        // The notification waits for the inviter's avatar, loaded off the main thread.
        SignedInUser.await(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull("no meeting notification", shown);
        // The title is the meeting name, not the inviter's name.
        assertEquals("Weekly sync", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
