/*
 * Abstract media device holding audio input and output, camera and video file rendering behind one
 * process-wide instance. The static create builds a JCMediaDeviceImpl on first call and then keeps
 * returning it. The static destroy hands teardown to the JCClientThreadImpl thread, where
 * destroyObj runs and the instance is cleared.
 */
package com.zenrimex.cloud;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class JCMediaDevice {

    /**
     * Render modes accepted by the RenderType annotation, passed to startCameraVideo and
     * startVideo.
     */
    public static final int RENDER_FULL_SCREEN = 0;
    public static final int RENDER_FULL_CONTENT = 1;
    public static final int RENDER_FULL_AUTO = 2;

    @IntDef({RENDER_FULL_SCREEN,
            RENDER_FULL_CONTENT,
            RENDER_FULL_AUTO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderType {

    }

    /**
     * Camera kinds accepted by the CameraType annotation, used by specifyCamera.
     */
    public static final int CAMERA_NONE = 0;
    public static final int CAMERA_FRONT = 1;
    public static final int CAMERA_BACK = 2;
    public static final int CAMERA_UNKNOWN = 3;

    @IntDef({CAMERA_NONE,
            CAMERA_FRONT,
            CAMERA_BACK,
            CAMERA_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraType {

    }

    public boolean autoRotate = false;

    /**
     * Single shared instance; create fills it, and only the posted destroy task clears it.
     */
    private static JCMediaDevice sMediaDevice;

    /**
     * Later calls return the existing instance, and their client and callback arguments are not
     * used, so a new callback must go through addCallback.
     */
    public static JCMediaDevice create(JCClient client, JCMediaDeviceCallback callback) {
        if (sMediaDevice != null) {
            return sMediaDevice;
        }
        sMediaDevice = new JCMediaDeviceImpl(client, callback);
        return sMediaDevice;
    }

    /**
     * Teardown runs later on the client thread rather than inside this call, so sMediaDevice stays
     * set until that posted task has run.
     */
    public static void destroy() {
        if (sMediaDevice != null) {
            JCClientThreadImpl threadImpl = JCClientThreadImpl.getInstance();
            threadImpl.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because several destroy calls made before the task runs each
                    // post a task; the first clears the instance and the rest find null and skip.
                    if (sMediaDevice != null) {
                        sMediaDevice.destroyObj();
                        sMediaDevice = null;
                    }
                }
            });
        }
    }

    protected abstract void addCallback(JCMediaDeviceCallback callback);

    protected abstract void removeCallback(JCMediaDeviceCallback callback);

    protected abstract boolean enableScreenCapture(boolean enable);

    public abstract boolean startAudioOutput();

    public abstract boolean startAudioInput();

    public abstract boolean startCamera();

    public abstract boolean stopAudioInput();

    public abstract boolean stopAudioOutput();

    public abstract boolean stopCamera();

    public abstract void enableSpeaker(boolean enable);

    public abstract boolean switchCamera();

    public abstract boolean isCameraOpen();

    public abstract void setCameraProperty(int cameraType, int propType, int propValue);

    public abstract void setScreenCaptureProperty(int propType, int propKey, int propValue);

    public abstract boolean isSpeakerOn();

    public abstract boolean isAudioInputStart();

    public abstract boolean isAudioOutputStart();

    public abstract boolean startAudio();

    public abstract boolean stopAudio();

    public abstract JCMediaDeviceVideoCanvas startCameraVideo(@RenderType int renderType);

    public abstract JCMediaDeviceVideoCanvas startVideo(String fileId, @RenderType int renderType);

    public abstract void stopVideo(JCMediaDeviceVideoCanvas canvas);

    public abstract boolean isVideoFileOpen();

    public abstract String getVideoFileId();

    public abstract void specifyCameraAngle(int angle);

    public abstract List<String> getCameras();

    public abstract void specifyCamera(@CameraType int cameraType);

    public abstract String getCamera();

    public abstract int getCameraType(int backOrFront);

    public abstract boolean switchCameraBetweenFrontAndBack();

    /**
     * Called by the destroy task on the client thread just before the shared instance is set to
     * null.
     */
    protected abstract void destroyObj();
}
