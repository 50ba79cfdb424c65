// Stand-in for androidx.window:window 1.0.0-alpha01 (its DeviceState API is in no served version):
// androidx.window.ExtensionWindowBackend, as the app calls it. This device has no window extension, so the
// posture stays unknown and registered callbacks are never told of a change.
package androidx.window;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class ExtensionWindowBackend {

    private static volatile ExtensionWindowBackend sInstance;
    private static final Object sLock = new Object();

    private final List<Consumer<DeviceState>> mDeviceStateChangeCallbacks = new CopyOnWriteArrayList<>();

    private ExtensionWindowBackend() {
    }

    @NonNull
    public static ExtensionWindowBackend getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new ExtensionWindowBackend();
                }
            }
        }
        return sInstance;
    }

    public void registerDeviceStateChangeCallback(@NonNull Executor executor, @NonNull Consumer<DeviceState> callback) {
        mDeviceStateChangeCallbacks.add(callback);
    }

    public void unregisterDeviceStateChangeCallback(@NonNull Consumer<DeviceState> callback) {
        mDeviceStateChangeCallbacks.remove(callback);
    }
}
