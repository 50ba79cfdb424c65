package com.zenrimex.cyvabex;

import org.robolectric.shadows.ShadowStatFs;

/**
 * Test support: the app on a device with free storage. Robolectric's StatFs reports 0 bytes for
 * every path until one is registered, so App.onCreate stops at its storage check (state -6) and
 * the engine is never initialised. Robolectric makes System.loadLibrary a no-op only in classes
 * it instruments, so MtcDelegate (which loads the engine's native libraries) must be one:
 * {@code @Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")}.
 */
public class RoomyDeviceApp extends App {

    @Override
    public void onCreate() {
        ShadowStatFs.registerStats(getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        // A fresh process: what a former test left in static state does not count. App counts started
        // activities, ClickThrottle keeps its last tap on a clock that starts again with every test, and
        // ButterKnife's debouncer turns clicks back on from a main-looper post that Robolectric drops.
        try {
            for (String counter : new String[]{"createdActivityCount", "startedActivityCount"}) {
                java.lang.reflect.Field f = App.class.getDeclaredField(counter);
                f.setAccessible(true);
                ((java.util.concurrent.atomic.AtomicInteger) f.get(null)).set(0);
            }
            java.lang.reflect.Field last = com.zenrimex.cyvabex.utils.ClickThrottle.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
