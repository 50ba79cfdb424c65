package com.zenrimex.cyvabex;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test support: the app on a device with free storage. Robolectric's StatFs reports 0 bytes for
 * every path until one is registered, so App.onCreate stops at its storage check (state -6) and
 * the engine is never initialised. Robolectric makes System.loadLibrary a no-op only in classes
 * it instruments, so MtcDelegate (which loads the engine's native libraries) must be one:
 * {@code @Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")}.
 */
public class RoomyDeviceApp extends Appc {
    private final String channel;

    public RoomyDeviceApp() {
        this(null);
    }

    /** The build of this channel (the manifest's APP_CHANNEL), for a test of that build in a sandbox of its own. */
    protected RoomyDeviceApp(String channel) {
        this.channel = channel;
    }

    @Override
    public void onCreate() {
        if (channel != null) {
            Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData.putString("APP_CHANNEL", channel);
        }
        ShadowStatFs.registerStats(getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        // A fresh process: what a former test left in static state does not count. The engine stand-in's
        // cloud forgets its accounts, relations, messages, calls, meetings and groups, so no one is signed
        // in; the engine stays initialised (MtcDelegate does that once a process: its state goes back to
        // initialised, 1). ProfileManager keeps the former test's context. App lists open screens, counts
        // started activities and keeps the build's channel mode when APP_CHANNEL names none.
        // UserSessionManager runs its signed-in set-up once until a logout. EventBus's default bus keeps
        // the screens of former tests as subscribers (a former account page would load its own account's
        // profile). ClickThrottle keeps its last tap on a clock that starts again with every test, and
        // ButterKnife's debouncer turns clicks back on from a main-looper post that Robolectric drops.
        // The Alipay stand-in keeps the order string of the last payment (a meeting membership's, say).
        // The camera keeps its holders: a former test's scanner screen, never stopped, would still hold it
        // (a meeting could then turn its camera on but never off), so each holder lets go of it here.
        com.cyvabex.cloud.lemon.MtcCloud.clearData();
        com.zenrimex.cyvabex.profile.ProfileManager.reset();
        try {
            java.lang.reflect.Field state = com.cyvabex.ui.MtcDelegate.class.getDeclaredField("state");
            state.setAccessible(true);
            if (state.getInt(null) > 1) {
                state.setInt(null, 1);
            }
            for (String counter : new String[]{"createdActivityCount", "startedActivityCount"}) {
                java.lang.reflect.Field f = App.class.getDeclaredField(counter);
                f.setAccessible(true);
                ((java.util.concurrent.atomic.AtomicInteger) f.get(null)).set(0);
            }
            java.lang.reflect.Field channel = App.class.getDeclaredField("channelMode");
            channel.setAccessible(true);
            channel.setInt(null, 0);
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            java.lang.reflect.Field open = App.class.getDeclaredField("activities");
            open.setAccessible(true);
            ((java.util.List<?>) open.get(null)).clear();
            java.lang.reflect.Field initialized = UserSessionManager.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.setBoolean(null, false);
            java.lang.reflect.Field last = com.zenrimex.cyvabex.utils.ClickThrottle.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            java.lang.reflect.Field order = com.alipay.sdk.app.PayTask.class.getDeclaredField("lastOrderInfo");
            order.setAccessible(true);
            order.set(null, null);
            java.lang.reflect.Field holders = com.zenrimex.cyvabex.manager.ReferenceManager.class.getDeclaredField("users");
            holders.setAccessible(true);
            com.zenrimex.cyvabex.manager.CallCameraManager camera = com.zenrimex.cyvabex.manager.CallCameraManager.getInstance();
            for (Object holder : ((java.util.List<?>) holders.get(camera)).toArray()) {
                camera.release((Integer) holder);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
