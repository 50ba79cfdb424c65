/*
 * Checks that signing in under RoomyDeviceApp starts a vendor push client chosen from the device,
 * and that its token reaches the engine. The engine's values are read by reflection from
 * MtcCloud's static settings map, under PushParm or PushToken. Each test sets the device kind:
 * nothing for Xiaomi; manufacturer, brand and the HMS core package for Huawei; brand alone for
 * Meizu; and the com.coloros.mcs package for Oppo. @Before stops push and clears both keys first,
 * so each assertion sees only the current sign-in's values. The Xiaomi test also follows a pushed
 * call through its foreground notification to MainActivity's calls tab.
 */
package com.zenrimex.cyvabex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.utils.AppPrefs;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Signing in starts the maker's push service (Appc.onPushStart) and its token reaches the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class PushStartTest {

    /**
     * The Robolectric application, set again before each test.
     */
    private Application app;

    @Before
    public void freshPush() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Push helpers keep their state in statics: stop what an earlier sign-in started, as signing out does.
        ((App) app).onPushStop();
        Thread.sleep(300);
        // With both keys cleared, a null afterwards proves this sign-in set nothing, rather than
        // leaving a stale value from an earlier one.
        engineSettings().remove("PushParm");
        engineSettings().remove("PushToken");
    }

    /**
     * Reads MtcCloud's private static settings field; get(null) works because the field is static.
     * The map object itself is returned, so values the engine writes later show up in it, which
     * the Huawei test relies on when it polls.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> engineSettings() throws Exception {
        java.lang.reflect.Field f = MtcCloud.class.getDeclaredField("settings");
        f.setAccessible(true);
        return (Map<String, String>) f.get(null);
    }

    /** The token the engine was last given through its push update, as {type, id, token}. */
    private static JSONObject engineToken() throws Exception {
        // PushToken holds JSON with a "tokens" array. Only its first entry is returned, and a
        // missing key fails with the message given.
        String sent = engineSettings().get("PushToken");
        assertNotNull("no push token reached the engine", sent);
        return new JSONObject(sent).getJSONArray("tokens").getJSONObject(0);
    }

    @Test
    public void xiaomiTokenReachesTheEngineAndAPushedCallOpensTheCallsTab() throws Exception {
        SignedInUser.signIn(app, "+12025550181", "Mia");
        SignedInUser.idle(1);
        String parm = engineSettings().get("PushParm");
        assertNotNull("no push parameters were set", parm);
        // The Xiaomi registration id the engine received, under Notify.MiPush.RegId.
        assertEquals("mi-com.cyvabex-mipush app id", new JSONObject(parm).getString("Notify.MiPush.RegId"));

        // The push is addressed to the signed-in user, so it is not dropped as meant for someone
        // else.
        String call = new JSONObject().put("to", AppPrefs.getLoginedUser(app)).put("MtcImInfoTypeKey", "Call")
                .put("callId", "mi-call-1").put("callerUid", "uid-otto").put("caller", "Otto").toString();
        // Hands the payload to the app as a pushed Xiaomi message.
        MiPushClient.postTestMessage(app, call, Collections.<String, String>emptyMap());
        SignedInUser.idle(1);
        // The pushed call must start CallPushNotificationService. Robolectric only records the
        // start, so the test runs that service by hand below.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the pushed call started no service", started);
        assertEquals(CallPushNotificationService.class.getName(), started.getComponent().getClassName());
        CallPushNotificationService service = Robolectric.buildService(CallPushNotificationService.class, started)
                .create().startCommand(0, 1).get();
        // The notification is shown asynchronously. The await's result is not checked here because
        // the assertNotNull below reports a failure with a message.
        SignedInUser.await(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull("no incoming call notification", shown);
        assertTrue(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith("Otto"));
        // This is the intent that tapping the notification would send.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        SignedInUser.idle(1);
        // The calls tab fragment is looked up by the tag "tab_" plus TAB_CALLS.
        assertNotNull("the calls tab is not shown",
                main.getSupportFragmentManager().findFragmentByTag("tab_" + MainActivity.TAB_CALLS));
    }

    @Test
    public void huaweiTokenReachesTheEngine() throws Exception {
        // Manufacturer and brand are both set to HUAWEI and the HMS core package is installed,
        // which together lead to the HMS client here.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setBrand("HUAWEI");
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hmsCore);
        SignedInUser.signIn(app, "+12025550184", "Hua");
        // The map is captured once; the await polls this same map for the token, which arrives
        // asynchronously.
        Map<String, String> engine = engineSettings();
        assertTrue("no HMS token reached the engine", SignedInUser.await(() -> engine.containsKey("PushParm")));
        assertEquals("hms-com.cyvabex-hms app id", new JSONObject(engine.get("PushParm")).getString("Notify.HMSPush.Token"));
    }

    @Test
    public void meizuTokenReachesTheEngine() throws Exception {
        // Only the brand is set for Meizu, and the token is checked in the PushToken form with
        // type, id and token.
        ShadowBuild.setBrand("Meizu");
        SignedInUser.signIn(app, "+12025550182", "Max");
        SignedInUser.idle(1);
        JSONObject token = engineToken();
        assertEquals("FlymePush", token.getString("type"));
        assertEquals("mz app id", token.getString("id"));
        assertEquals("mz-com.cyvabex-mz app id", token.getString("token"));
    }

    @Test
    public void oppoTokenReachesTheEngine() throws Exception {
        // No brand is set here; the installed com.coloros.mcs package with its ApplicationInfo is
        // what leads to the Oppo client.
        PackageInfo pushService = new PackageInfo();
        pushService.packageName = "com.coloros.mcs";
        pushService.applicationInfo = new ApplicationInfo();
        pushService.applicationInfo.packageName = "com.coloros.mcs";
        shadowOf(app.getPackageManager()).installPackage(pushService);
        SignedInUser.signIn(app, "+12025550183", "Ola");
        SignedInUser.idle(1);
        JSONObject token = engineToken();
        assertEquals("OPPOPush", token.getString("type"));
        assertEquals("oppo-com.cyvabex-oppo app key", token.getString("token"));
    }
}
