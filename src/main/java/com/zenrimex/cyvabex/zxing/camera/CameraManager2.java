package com.zenrimex.cyvabex.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera for the QR scanner, shows its preview on a surface and hands single
 * preview frames to the decode handler.
 */
@SuppressWarnings("deprecation")
public final class CameraManager2 {

    private static CameraManager2 cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager2(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager2(context.getApplicationContext());
        }
    }

    public static CameraManager2 get() {
        return cameraManager;
    }

    public static void release() {
        if (cameraManager != null) {
            cameraManager.closeCamera();
            cameraManager = null;
        }
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // The scanner is portrait only.
        camera.setDisplayOrientation(90);
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Sends the next preview frame to handler as message what, with arg1/arg2 the frame width and
     * height and obj its NV21 bytes. Does nothing while the camera is closed.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback((data, cam) -> {
            Camera.Size size = cam.getParameters().getPreviewSize();
            if (data != null && size != null) {
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }
}
