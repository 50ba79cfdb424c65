/*
 * Reference-counted owner of the device orientation listener. The listener is created and enabled
 * when the base acquire returns true, and disabled and dropped when the base release returns true.
 * Both overrides return true to every caller. Rotation queries read the listener when one exists
 * and otherwise fall back to rotation 0.
 */
package com.zenrimex.cyvabex.manager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.orientation.DeviceOrientationListener;
import com.zenrimex.cyvabex.utils.Logger;

public class OrientationManager extends ReferenceManager {

    private static final String TAG = "MtcOrientationManager";

    private DeviceOrientationListener orientationListener;

    @Override
    public boolean acquire(Integer priority) {
        if (super.acquire(priority)) {
            orientationListener = new DeviceOrientationListener(App.getInstance());
            orientationListener.enable();
            Logger.info(TAG, "start");
        }
        // Returns true even when the base class rejects the acquire, so the result does not tell
        // whether the listener was started.
        return true;
    }

    @Override
    public boolean release(Integer priority) {
        if (super.release(priority)) {
            orientationListener.disable();
            orientationListener = null;
            Logger.info(TAG, "stop");
        }
        return true;
    }

    public void setLockedRotation(int rotation) {
        if (orientationListener != null) {
            orientationListener.setLockedRotation(rotation);
        }
    }

    public int getRotation() {
        // 0 while no listener exists.
        return orientationListener != null ? orientationListener.getRotation() : 0;
    }

    public boolean isPortrait() {
        // Rotations 0 and 2 count as portrait, so this returns true while no listener exists.
        return getRotation() == 0 || getRotation() == 2;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Singleton
    ///////////////////////////////////////////////////////////////////////////

    private static class InstanceHolder {
        private static final OrientationManager INSTANCE = new OrientationManager();
    }

    public static OrientationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private OrientationManager() {
    }
}
