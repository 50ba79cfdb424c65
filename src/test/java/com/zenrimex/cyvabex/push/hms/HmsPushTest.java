/*
 * Drives CyvaBexHmsMessageService directly, after a real RxLogin, to check three paths. A new HMS
 * token is written to the engine's PushParm. A call push addressed to the signed-in user starts
 * CallPushNotificationService. A push for another user starts nothing. PushParm is read by
 * reflection from MtcCloud's static settings map.
 */
package com.zenrimex.cyvabex.push.hms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.huawei.hms.push.HmsMessaging;
import com.huawei.hms.push.RemoteMessage;
import com.zenrimex.cyvabex.push.CallPushNotificationService;
import com.zenrimex.cyvabex.rx.RxLogin;
import com.zenrimex.cyvabex.utils.AppPrefs;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** HMS push: the token reaches the engine, a pushed call starts its notification service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class HmsPushTest {

    private Application app;
    private CyvaBexHmsMessageService service;

    /**
     * Signs in through RxLogin and then sets the logged-in user as the login screens do, because
     * the drop test depends on the "to" of a push differing from that user.
     */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Lets startup work queued on the main looper run before the login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MtcCloud.addAccount("phone", "5550111", "pw1", "Alice");
        // test() subscribes at once and records what the login emits. The two-second idle below
        // lets it finish, and it must emit exactly true.
        io.reactivex.observers.TestObserver<Boolean> login = RxLogin.login(app, "phone", "5550111", "pw1", null).test();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login.assertValue(true);
        // As the login screens do once signed in (AccountManager.onLoginSuccess).
        MtcDelegate.setLoginedUser(app, MtcProf.Mtc_ProfGetCurUser());
        // The service is created only after sign-in, so it starts with a logged-in user.
        service = Robolectric.setupService(CyvaBexHmsMessageService.class);
    }

    @SuppressWarnings("unchecked")
    private static String enginePushParm() throws Exception {
        java.lang.reflect.Field f = MtcCloud.class.getDeclaredField("settings");
        f.setAccessible(true);
        return ((Map<String, String>) f.get(null)).get("PushParm");
    }

    /**
     * Builds a call push JSON whose "to" decides whom it is meant for; the rest mirrors the Xiaomi
     * call payload in PushStartTest.
     */
    private String callPush(String to) throws Exception {
        return new JSONObject().put("to", to).put("MtcImInfoTypeKey", "Call").put("callId", "call-1")
                .put("callerUid", "uid-bob").put("caller", "Bob").toString();
    }

    @Test
    public void newTokenReachesTheEngine() throws Exception {
        // The token is passed directly and read back with no idle in between, so it must reach
        // PushParm synchronously.
        service.onNewToken("hms-token-1");
        String parm = enginePushParm();
        assertNotNull("no push parameters were set", parm);
        assertEquals("hms-token-1", new JSONObject(parm).getString("Notify.HMSPush.Token"));
        assertTrue(new JSONObject(parm).has("Notify.HMSPush.Invite.Payload"));
    }

    @Test
    public void pushedCallStartsItsService() throws Exception {
        String me = AppPrefs.getLoginedUser(app);
        // Wraps the JSON the way HMS delivers a message and passes it straight to the handler.
        service.onMessageReceived(new RemoteMessage(HmsMessaging.messageIntent(app, callPush(me)).getExtras()));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the pushed call started no service", started);
        assertEquals(CallPushNotificationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pushForAnotherUserIsDropped() throws Exception {
        service.onMessageReceived(new RemoteMessage(HmsMessaging.messageIntent(app, callPush("someone-else")).getExtras()));
        // A push whose "to" is not the signed-in user starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
