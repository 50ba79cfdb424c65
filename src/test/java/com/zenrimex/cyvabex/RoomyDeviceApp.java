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
        super.onCreate();
    }
}
