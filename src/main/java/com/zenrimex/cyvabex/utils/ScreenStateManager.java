/*
 * The single instance is registered as the window backend's device-state callback only while it
 * has listeners. The first addListener registers it and removing the last listener unregisters it,
 * both only when DeviceUtils reports window-extension support. The backend delivers through
 * mainExecutor, which posts to DisplayNames.handler. accept turns the posture into state and
 * standHeight, stores both for the getters, and notifies listeners only when either value changes.
 */
package com.zenrimex.cyvabex.utils;

import androidx.core.util.Consumer;
import androidx.window.DeviceState;
import androidx.window.ExtensionWindowBackend;

import com.zenrimex.cyvabex.App;
import com.cyvabex.ui.DisplayNames;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * The posture of a foldable screen: state 1 while it stands half opened, with the lower half
 * (standHeight pixels) lying flat, 0 otherwise. Listeners hear each change on the main thread.
 */
public class ScreenStateManager implements Consumer<DeviceState> {

    public interface Listener {
        void onScreenStateChanged(int state, int standHeight);
    }

    private static final ScreenStateManager INSTANCE = new ScreenStateManager();

    /**
     * A copy-on-write list lets a listener remove itself inside onScreenStateChanged without
     * breaking the notification loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Executor mainExecutor = runnable -> DisplayNames.handler.post(runnable);
    private int state;
    private int standHeight;

    private ScreenStateManager() {
    }

    public static ScreenStateManager getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }

    public int getStandHeight() {
        return standHeight;
    }

    /**
     * The posture is followed while someone listens.
     */
    public void addListener(Listener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // A size of 1 right after add means this is the first listener, so the callback is
        // registered exactly once.
        if (listeners.size() == 1 && DeviceUtils.supportsWindowExtensions()) {
            ExtensionWindowBackend.getInstance(App.getInstance()).registerDeviceStateChangeCallback(mainExecutor, this);
        }
    }

    public void removeListener(Listener listener) {
        if (listeners.remove(listener) && listeners.isEmpty() && DeviceUtils.supportsWindowExtensions()) {
            ExtensionWindowBackend.getInstance(App.getInstance()).unregisterDeviceStateChangeCallback(this);
        }
    }

    @Override
    public void accept(DeviceState deviceState) {
        int newState = deviceState.getPosture() == DeviceState.POSTURE_HALF_OPENED ? 1 : 0;
        // For example, a display 2400 pixels high gives a standHeight of 1200 while half opened.
        int newStandHeight = newState == 1 ? App.getInstance().getResources().getDisplayMetrics().heightPixels / 2 : 0;
        // Both fields start at 0, so a first report of a flat posture notifies nobody, and
        // repeated identical reports are skipped.
        if (newState == state && newStandHeight == standHeight) {
            return;
        }
        state = newState;
        standHeight = newStandHeight;
        for (Listener listener : listeners) {
            listener.onScreenStateChanged(state, standHeight);
        }
    }
}
