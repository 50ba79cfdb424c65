/*
 * Drives one android.hardware.Camera from start to stop. start picks a camera by facing and a
 * preview size from the preview's size, applies flash and zoom, attaches an offscreen texture and
 * two frame buffers, then starts the preview. Each frame is copied into a direct ByteBuffer and
 * passed to the callback, then its array goes back to the camera. Facing, flash and zoom live in
 * fields, so they outlast restarts. setFacing reopens a running camera, flash and zoom go into the
 * live parameters, and an error stops the camera.
 */
package com.zenrimex.cyvabex.jtcamera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.zenrimex.cyvabex.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * The same camera contract as Camera2Preview over the old android.hardware.Camera API. Frames
 * come as NV21 into reused buffers and go to the callback in the order Camera2Preview uses.
 */
@SuppressWarnings("deprecation")
class Camera1Preview extends CameraController2 {

    private static final String TAG = "JtCamera1";
    /**
     * The NV21 format code of YuvFrame.
     */
    private static final int FORMAT_NV21 = 13;

    private Camera camera;
    /**
     * Filled by start for the opened camera id; before the first start, getSensorOrientation reads
     * its default orientation of 0.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private SurfaceTexture surfaceTexture;
    /**
     * A reused direct buffer that only grows; stop drops it so the next start allocates for the
     * new frame size.
     */
    private ByteBuffer frameBuffer;
    /**
     * 1 picks the front camera in findCamera; any other value, including the default 0, picks the
     * back one.
     */
    private int facing;
    private int flashMode;
    private float zoomLevel;
    private int previewWidth;
    private int previewHeight;

    Camera1Preview(Callback callback, Preview preview) {
        super(callback, preview);
    }

    @Override
    boolean start() {
        // Calling start while open reports success without reopening.
        if (camera != null) {
            return true;
        }
        try {
            int cameraId = findCamera(facing);
            Camera.getCameraInfo(cameraId, cameraInfo);
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes());
            previewWidth = size.width;
            previewHeight = size.height;
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            applyFlashMode(parameters);
            applyZoom(parameters);
            camera.setParameters(parameters);
            // Texture name 0 gives the camera somewhere to draw its preview; frames reach this
            // class only through the preview callback.
            surfaceTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(surfaceTexture);
            // NV21 is 12 bits per pixel, so a 1280x720 preview gives 1280*720*12/8 = 1382400 bytes
            // per buffer.
            int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            // Two buffers let the camera fill one while onFrame still holds the other; with a
            // buffered callback, frames are dropped when no buffer is free.
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(this::onFrame);
            camera.setErrorCallback(this::onCameraError);
            camera.startPreview();
            callback.onCameraOpened();
            return true;
        } catch (RuntimeException | IOException e) {
            Logger.errorWithException(TAG, "start fail", e);
            stop();
            return false;
        }
    }

    @Override
    void stop() {
        if (camera != null) {
            // Both callbacks are detached before the camera is released, so onFrame and
            // onCameraError are not called with a released camera.
            camera.setPreviewCallbackWithBuffer(null);
            camera.setErrorCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            // Preview-stopped comes before closed, and both fire only if a camera was open.
            callback.onPreviewStopped();
            callback.onCameraClosed();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        frameBuffer = null;
    }

    @Override
    boolean isPreviewing() {
        return camera != null;
    }

    @Override
    void setFacing(int facing) {
        // The same facing is a no-op. Otherwise the new facing is stored and a running camera is
        // restarted, and start's result is ignored here.
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (isPreviewing()) {
            stop();
            start();
        }
    }

    @Override
    int getFacing() {
        return facing;
    }

    @Override
    int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    @Override
    int getSensorOrientation() {
        return cameraInfo.orientation;
    }

    @Override
    void setFlashMode(int flash) {
        if (flashMode == flash) {
            return;
        }
        // Stored even while closed, so the next start applies it.
        flashMode = flash;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyFlashMode(parameters);
            camera.setParameters(parameters);
        }
    }

    @Override
    boolean isFlashModeSupported(int flash) {
        // Supported modes come from the open camera's parameters, so the answer is false while
        // closed.
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(toFlashMode(flash));
    }

    /**
     * zoom runs from no zoom at 0 to the camera's maximum at 1.
     */
    @Override
    void setZoom(float zoom) {
        if (zoomLevel == zoom) {
            return;
        }
        // Not clamped here; applyZoom clamps the level into 0 to 1.
        zoomLevel = zoom;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyZoom(parameters);
            camera.setParameters(parameters);
        }
    }

    @Override
    float getZoomRatio() {
        if (camera == null) {
            return 1f;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return 1f;
        }
        List<Integer> ratios = parameters.getZoomRatios();
        // getZoomRatios lists ratios times 100 in ascending order, so the last entry is the
        // largest: 400 gives 4.0.
        return ratios.get(ratios.size() - 1) / 100f;
    }

    @Override
    int getMaxZoom() {
        if (camera == null || !camera.getParameters().isZoomSupported()) {
            return 0;
        }
        return camera.getParameters().getMaxZoom();
    }

    @Override
    public Size getPreviewSize() {
        // The preview view's size, which chooseSize treated as the wanted size; the size the
        // camera actually uses is in previewWidth and previewHeight.
        return preview.getSize();
    }

    private void onFrame(byte[] data, Camera cam) {
        // Frames that arrive after stop are dropped.
        if (data == null || camera == null) {
            return;
        }
        if (frameBuffer == null || frameBuffer.capacity() < data.length) {
            frameBuffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
        }
        // Clear, put, then flip leaves position 0 and limit data.length for the callback.
        frameBuffer.clear();
        frameBuffer.put(data);
        frameBuffer.flip();
        callback.onPreviewFrame(this, frameBuffer, FORMAT_NV21, previewWidth, previewHeight, facing,
                getRotationDegrees(), getSensorOrientation());
        // The array goes back to the camera only after the copy, so the camera can refill it;
        // frameBuffer itself is overwritten by the next frame.
        cam.addCallbackBuffer(data);
    }

    private void onCameraError(int error, Camera cam) {
        // The same error types as Camera2Preview: 10 for a dead service, 13 for anything else.
        int errorType = error == Camera.CAMERA_ERROR_SERVER_DIED ? 10 : 13;
        Logger.error(TAG, "Camera.onError(" + error + ")");
        callback.onError(errorType, error);
        // The callback hears of the error first, then stop reports preview-stopped and closed.
        stop();
    }

    private static int findCamera(int facing) {
        int wanted = facing == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        // start catches this as a RuntimeException.
        if (count == 0) {
            throw new RuntimeException("No camera available.");
        }
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        // With no camera of the wanted facing, camera 0 is used.
        return 0;
    }

    /**
     * The first size, largest first, that covers the wanted size in landscape, else the largest.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        Size wanted = preview.getSize();
        // A portrait preview of 720x1280 asks for 1280x720. Among 1920x1080, 1280x720 and 640x480,
        // the first pass keeps 1280x720, the smallest by area that covers it.
        int wantWidth = Math.max(wanted.getWidth(), wanted.getHeight());
        int wantHeight = Math.min(wanted.getWidth(), wanted.getHeight());
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (size.width >= wantWidth && size.height >= wantHeight
                    && (best == null || size.width * size.height < best.width * best.height)) {
                best = size;
            }
        }
        // If no size covers the wanted size, the largest by area is taken. An empty list leaves
        // null, and start then throws on size.width and catches it.
        if (best == null) {
            for (Camera.Size size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    private void applyFlashMode(Camera.Parameters parameters) {
        String mode = toFlashMode(flashMode);
        List<String> modes = parameters.getSupportedFlashModes();
        // An unsupported mode leaves the camera's flash setting as it was.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }

    private void applyZoom(Camera.Parameters parameters) {
        if (parameters.isZoomSupported()) {
            // With zoomLevel 0.5 and maxZoom 30, round(15) gives step 15; a level of 1.7 is
            // clamped to 1 and gives 30.
            parameters.setZoom(Math.round(Math.max(0f, Math.min(1f, zoomLevel)) * parameters.getMaxZoom()));
        }
    }

    /**
     * 0 is off, 1 on, 2 the torch that JtCameraUtils blinks; anything else is auto.
     */
    private static String toFlashMode(int flash) {
        switch (flash) {
            case 0:
                return Camera.Parameters.FLASH_MODE_OFF;
            case 1:
                return Camera.Parameters.FLASH_MODE_ON;
            case 2:
                return Camera.Parameters.FLASH_MODE_TORCH;
            default:
                return Camera.Parameters.FLASH_MODE_AUTO;
        }
    }
}
