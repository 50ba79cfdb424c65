/*
 * Abstract base for a camera backend: subclasses supply opening, preview, zoom, flash and facing
 * control, and report lifecycle events, preview frames and errors through the Callback passed to
 * the constructor. The constructor also seeds displayOrientation in degrees from the device
 * rotation index. getRotationDegrees combines the subclass's sensor orientation, display
 * orientation and facing into one rotation.
 */
package com.zenrimex.cyvabex.jtcamera;

import com.zenrimex.cyvabex.manager.DeviceInfo;

import java.nio.ByteBuffer;

abstract class CameraController2 {

    interface Callback {

        void onCameraOpened();
        void onPreviewFrame(CameraController2 camera, ByteBuffer frame, int format, int width, int height, int facing, int rotation, int sensorOrientation);
        void onPreviewStopped();
        void onCameraClosed();
        void onError(int errorType, int error);

    }

    protected final Callback callback;

    final Preview preview;

    int displayOrientation;

    CameraController2(Callback callback, Preview preview) {
        this.callback = callback;
        this.preview = preview;

        DeviceInfo deviceInfo = DeviceInfo.getInstance();    // 0=0,1=90,2=180,3=270
        displayOrientation = deviceInfo.getRotation()*90;
    }

    int getRotationDegrees() {
        // A facing of 1 adds the display orientation and any other facing subtracts it, so sensor
        // 270 with display 90 gives 360 for facing 1, and sensor 90 with display 270 gives -180
        // otherwise.
        int degrees = getSensorOrientation() + getDisplayOrientation() * (getFacing() == 1 ? 1 : -1);
        // Adding 360 before the modulo turns a negative sum such as -180 into 180, and 360 becomes
        // 0.
        return (degrees + 360) % 360;
    }

    abstract void setZoom(float ratio);

    abstract float getZoomRatio();

    abstract int getMaxZoom();

    abstract void setFacing(int facing);

    abstract int getSensorOrientation();

    abstract int getDisplayOrientation();

    abstract int getFacing();

    abstract void setDisplayOrientation(int displayOrientation);

    abstract boolean start();

    abstract void stop();

    public abstract Size getPreviewSize();

    abstract void setFlashMode(int flash);

    abstract boolean isFlashModeSupported(int flash);

    abstract boolean isPreviewing();
}
