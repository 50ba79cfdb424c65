/*
 * Keeps the device's rotation as a quarter-turn index taken from sensor readings and sends each
 * change, in degrees, to the call camera manager and the screen capture manager. enable() seeds
 * the index from the current display rotation before sensor callbacks start. Setting a locked
 * rotation other than -1 applies it at once and blocks sensor-driven updates.
 */
package com.zenrimex.cyvabex.orientation;

import android.content.Context;
import android.view.OrientationEventListener;

import com.zenrimex.cyvabex.jtcamera.DisplayRotationHelper;
import com.zenrimex.cyvabex.jtcamera.screen.ScreenCaptureManager;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.utils.PlatformUtils;

public class DeviceOrientationListener extends OrientationEventListener {

    private Context context;
    private boolean enabled = false;
    private int rotation;
    private int lockedRotation = -1;

    public DeviceOrientationListener(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void enable() {
        if (enabled) {
            return;
        }
        updateRotation(PlatformUtils.getDisplayRotation(context));
        enabled = true;
        super.enable();
    }

    @Override
    public void disable() {
        if (!enabled) {
            return;
        }
        enabled = false;
        super.disable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        int range = DisplayRotationHelper.degreesToIndex(degrees);
        // Readings are dropped when they map to -1, when they repeat the current index, or when a
        // rotation is locked.
        if (range == -1 || range == rotation || lockedRotation != -1) {
            return;
        }
        updateRotation(range);
    }

    private void updateRotation(int rotation) {
        // rotation starts at 0, so a first call with index 0 sends nothing to either manager.
        if (this.rotation == rotation) {
            return;
        }
        this.rotation = rotation;
        // Converts the index to degrees, e.g. index 3 becomes 270.
        int degrees = rotation * 90;
        CallCameraManager.getInstance().setDisplayOrientation(degrees);
        ScreenCaptureManager.getInstance().setDisplayRotation(degrees);
    }

    public int getRotation() {
        return rotation;
    }

    public void setLockedRotation(int lockedRotation) {
        if (this.lockedRotation == lockedRotation) {
            return;
        }
        this.lockedRotation = lockedRotation;
        // Unlocking with -1 restores nothing by itself; the locked value stays until the next
        // sensor reading that differs from it.
        if (lockedRotation != -1) {
            updateRotation(lockedRotation);
        }
    }
}
