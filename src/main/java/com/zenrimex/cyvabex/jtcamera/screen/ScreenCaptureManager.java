/*
 * Reference-counted singleton owning at most one ScreenCapture. acquire adds a reference in the
 * base class and in DeviceInfo, cancels any pending stop and, when no capture exists, starts one
 * with the projection stored by setProjection. release and stopDelayed drop a reference and, when
 * the base class returns true, post stopTask to MtcDelegate.handler, so an acquire arriving before
 * it runs keeps the existing capture.
 */
package com.zenrimex.cyvabex.jtcamera.screen;

import android.media.projection.MediaProjection;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.manager.DeviceInfo;
import com.zenrimex.cyvabex.manager.ReferenceManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.ui.MtcDelegate;

public class ScreenCaptureManager extends ReferenceManager {

    private ScreenCapture capture;
    private MediaProjection projection;
    /**
     * Clears projection together with capture, so a later start needs a new setProjection;
     * capture.stop has already stopped the old projection.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            if (!isSupported() || capture == null) {
                return;
            }
            capture.stop();
            capture = null;
            projection = null;
            Logger.info("MtcScreenCaptureManager", "stop");
        }
    };
    /**
     * 2^30 - 1, added to each id before it reaches DeviceInfo; id 5 becomes 1073741828.
     */
    private final int idOffset = 1073741823;

    @Override
    public boolean acquire(Integer id) {
        DeviceInfo.getInstance().addReference(id + idOffset);
        MtcDelegate.handler.removeCallbacks(stopTask);
        if (super.acquire(id) && isSupported()) {
            if (capture == null) {
                capture = new ScreenCapture(App.getInstance());
                capture.start(projection);
                Logger.info("MtcScreenCaptureManager", "start");
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean release(Integer id) {
        DeviceInfo.getInstance().removeReference(id + idOffset);
        // Even with delay 0 the stop runs later on the handler, not inside this call.
        return stopDelayed(id, 0);
    }

    public void setDisplayRotation(int rotation) {
        if (capture == null || !isSupported()) {
            return;
        }
        capture.onOrientationChanged(rotation);
    }

    public boolean stopDelayed(Integer id, long delay) {
        MtcDelegate.handler.removeCallbacks(stopTask);
        if (super.release(id)) {
            MtcDelegate.handler.postDelayed(stopTask, delay);
        }
        // Returns true whether or not the base class released the id.
        return true;
    }

    void setProjection(MediaProjection projection) {
        this.projection = projection;
    }

    private boolean isSupported() {
        return AndroidVersion.isApi21OrLater();
    }

    private ScreenCaptureManager() {
    }

    public static ScreenCaptureManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final ScreenCaptureManager instance = new ScreenCaptureManager();
    }
}
