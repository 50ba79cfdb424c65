/*
 * Wraps one CameraController2 implementation, either Camera2Preview or Camera1Preview as chosen by
 * the strategy bits and API level, and forwards the control calls to it, with the preview size set
 * by the size level. start() posts event 32 when no start succeeds; in strategy 3 it first swaps
 * to the other camera API and tries again. The inner handler turns camera open, close and error
 * callbacks into CameraEvents on RxBus. It also converts each preview frame to a centre-cropped
 * I420 buffer for VideoManager.onCapture. Closing the camera resets the handler's per-session
 * state and stops capture.
 */
package com.zenrimex.cyvabex.jtcamera;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;

import com.zenrimex.cyvabex.manager.VideoManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraController {

    private static final String TAG = "JtCamera";

    /**
     * Level 0 selects 640x480, level 1 selects 1280x720, and any other value selects 1920x1080
     * (see sizeForLevel).
     */
    private int sizeLevel;

    /**
     * Bitmask where bit 2 allows Camera2; the value 3 is hybrid mode, which consults the saved
     * camera API and allows fallback in start().
     */
    private int strategy;

    /**
     * Not final because start() may replace it with the other API's implementation.
     */
    private CameraController2 camera;

    /**
     * The same handler is passed to every implementation, including a replacement made in start(),
     * so events keep flowing to one place.
     */
    private final CameraCallbackHandler callback;

    private Context appContext;

    public CameraController(Context context, int size) {
        this(context, size, AppPrefs.getCameraStrategy(context));
    }

    public CameraController(Context context, int size, int strategy) {
        appContext = context.getApplicationContext();
        sizeLevel = size;
        this.strategy = strategy;
        Logger.info(TAG, "strategy is " + strategy);
        // Bit 2 allows Camera2; strategy 3 lets the saved camera API decide
        boolean camera2 = AndroidVersion.isApi21OrLater()
                && (this.strategy & 2) == 2;
        // Example: strategy 3 on API 21 or later with a saved camera API of 1 gives camera2 false,
        // so Camera1Preview is built.
        if (camera2 && this.strategy == 3) {
            camera2 = AppPrefs.getCameraApi(appContext) == 2;
        }
        final Preview preview = createConfig();
        callback = new CameraCallbackHandler();
        if (camera2) {
            camera = new Camera2Preview(callback, preview, appContext);
        } else {
            camera = new Camera1Preview(callback, preview);
        }
    }

    private Preview createConfig() {
        return new Preview(
                sizeForLevel(sizeLevel));
    }

    public void setDisplayOrientation(int rotation) {
        Logger.info(TAG, "setDisplayOrientation:" + rotation);
        camera.setDisplayOrientation(rotation);
    }

    public int getDisplayOrientation() {
        return camera.getDisplayOrientation();
    }

    public boolean start() {
        if (camera.start()) {
            return true;
        }
        // Stays false outside strategy 3, so a failed first start there goes straight to event 32.
        boolean ok = false;
        // In hybrid mode, retry with the other camera API
        if (strategy == 3) {
            if (camera instanceof Camera2Preview) {
                Logger.info(TAG, "downgrade camera1");
                // Facing is read before stopping so the replacement opens the same side of the
                // device.
                final int facing = camera.getFacing();
                camera.stop();
                // createConfig() gives the replacement the same size level as the original.
                camera = new Camera1Preview(callback, createConfig());
                camera.setFacing(facing);
                ok = camera.start();
            } else if (AndroidVersion.isApi21OrLater()) {
                Logger.info(TAG, "upgrade camera2");
                final int facing = camera.getFacing();
                camera.stop();
                camera = new Camera2Preview(callback, createConfig(), appContext);
                camera.setFacing(facing);
                ok = camera.start();
            }
        }
        if (!ok) {
            RxBus.getInstance().post(new CameraEvent(32, null));
        }
        return ok;
    }

    public void release() {
        camera.stop();
    }

    public boolean isUsingCamera2() {
        return camera instanceof Camera2Preview;
    }

    public void setFacing(int facing) {
        camera.setFacing(facing);
    }

    public int getFacing() {
        return camera.getFacing();
    }

    public void setFlashMode(int mode) {
        camera.setFlashMode(mode);
    }

    public boolean isFlashModeSupported(int flash) {
        return camera.isFlashModeSupported(flash);
    }

    public void setZoom(float ratio) {
        camera.setZoom(ratio);
    }

    public float getZoom() {
        return camera.getZoomRatio();
    }

    public int getMaxZoom() {
        return camera.getMaxZoom();
    }

    public Size getPreviewSize() {
        return camera.getPreviewSize();
    }

    public int getSizeLevel() {
        return sizeLevel;
    }

    public int getStrategy() {
        return strategy;
    }

    /**
     * Negative or out-of-range levels also fall through to 1920x1080.
     */
    private static Size sizeForLevel(int level) {
        if (level == 0) return new Size(640, 480);
        else if (level == 1) return new Size(1280, 720);
        else return new Size(1920, 1080);
    }

    private class CameraCallbackHandler implements CameraController2.Callback {

        private boolean waitingOpen;
        private boolean firstFrameSeen;
        /**
         * Direct buffer reused across frames and reallocated only when a frame needs more bytes;
         * it is dropped on close.
         */
        private ByteBuffer convertBuffer;

        // Frame count reporting
        private long firstFrameTime;
        private int frameCount;
        private boolean frameCountReported;

        /**
         * Output frame size, taken from the first preview frame: width, then height.
         */
        private int[] frameSize = new int[2];

        @Override
        public void onCameraOpened() {
            Logger.info(TAG, "onCameraOpened");
            RxBus.getInstance().post(new CameraEvent(44, null));
            if (waitingOpen) {
                waitingOpen = false;
            }
        }

        @Override
        public void onCameraClosed() {
            Logger.info(TAG, "onCameraClosed");
            RxBus.getInstance().post(new CameraEvent(45, null));
            // The resets below make the next opened session log its first frame again, re-measure
            // the frame rate and take a new output frame size.
            VideoManager.getInstance(appContext).stopCapture("JtCamera@");
            firstFrameSeen = false;
            firstFrameTime = 0;
            frameCountReported = false;
            frameCount = 0;
            frameSize[1] = frameSize[0] = 0;
            convertBuffer = null;
        }

        @Override
        public void onError(int jtError, int code) {
            // If a put fails, the event is still posted with whatever fields were added.
            JSONObject json = new JSONObject();
            try {
                json.put("jtError", jtError);
                json.put("error", code);
            } catch (JSONException e) {
                Logger.error(TAG, e.getMessage());
            }
            RxBus.getInstance().post(new CameraEvent(31, json));
        }

        @Override
        public void onPreviewStopped() {
        }

        @Override
        public void onPreviewFrame(CameraController2 camera, ByteBuffer frame, int format,
                                   int width, int height, int facing, int rotation, int sensorOrientation) {
            // The output size is fixed by the first frame after opening; later frames are cropped
            // to it.
            if (frameSize[0] == 0) frameSize[0] = width;
            if (frameSize[1] == 0) frameSize[1] = height;
            if (!firstFrameSeen) {
                Logger.info(TAG, "onFirstFramePreview=" + width + "x" + height
                        + ", facing=" + (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                        "front" : "back")
                        + ", sensorOrientation=" + sensorOrientation
                        + ", " + (camera instanceof Camera2Preview ? "Camera2" : "Camera1"));
                RxBus.getInstance().post(new CameraEvent(22, null));
                firstFrameSeen = true;
                firstFrameTime = SystemClock.elapsedRealtime();
            }
            // Report the average frame rate of the first 3 seconds
            if (!frameCountReported) {
                // Frames are counted from the first frame up to the first frame at or after 3000
                // ms; the count is integer-divided by 3, so 92 frames report 30.
                ++frameCount;
                // Three secs passed, do report
                if (SystemClock.elapsedRealtime() - firstFrameTime >= 3 * 1000) {
                    Logger.info(TAG, "on3SecsFrameCount=" + frameCount);
                    try {
                        JSONObject js = new JSONObject();
                        js.put("count", frameCount / 3);
                        RxBus.getInstance().post(new CameraEvent(23, js));
                    } catch (JSONException e) {
                        Logger.error(TAG, e.getMessage());
                    }
                    frameCountReported = true;
                }
            }
            // Convert the frame to I420 in a direct buffer, cropping the centre
            // to the output frame size
            int nbBytes = width * height * 3 / 2;
            // I420 uses a full-size Y plane plus two quarter-size chroma planes, so 1280x720 needs
            // 1280*720*3/2 = 1,382,400 bytes. If allocation fails, the frame is dropped.
            if (convertBuffer == null || nbBytes > convertBuffer.capacity()) {
                try {
                    convertBuffer = ByteBuffer.allocateDirect(nbBytes);
                    convertBuffer = convertBuffer.order(ByteOrder.nativeOrder());
                } catch (Throwable e) {
                    Logger.errorWithException(TAG, "allocate dest frame fail", e);
                    return;
                }
            }
            // Each offset is half the excess over the output size, rounded down to a multiple of
            // 4. Example: width 1300 with output width 1280 gives excess 20, half 10, then 8.
            int lastLineStride = width - frameSize[0];
            int offsetLine = (lastLineStride >> 1) & ~0x3;
            int lastColStride = height - frameSize[1];
            int offsetCol = (lastColStride >> 1) & ~0x3;
            int result = VideoManager.getInstance(appContext)
                    .convertToI420(convertBuffer, format, frame, width, height, 0, offsetLine, offsetCol, frameSize);
            // A non-zero result drops the frame, so onCapture is skipped.
            if (result != 0) {
                Logger.error(TAG, "ConvertToI420 fail");
                return;
            }
            // Front-facing frames are tagged 1 and any other facing 2; frameSize carries the
            // cropped output dimensions.
            VideoManager.getInstance(appContext).onCapture("JtCamera@",
                    (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 2),
                    rotation, sensorOrientation, frameSize, convertBuffer);
        }
    }
}
