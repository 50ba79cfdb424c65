/*
 * Mirrors the default display into an RGBA ImageReader through a MediaProjection virtual display,
 * keeps about 15 images per second and feeds them to VideoManager as I420. onImageAvailable copies
 * the first plane into a Frame posted on RxBus. renderFrame, subscribed on the io scheduler,
 * strips row padding, converts and calls onCapture with the current rotation. width, height and
 * rotation are shared with onOrientationChanged, which swaps the dimensions and rebuilds the
 * reader. stop releases what start created.
 */
package com.zenrimex.cyvabex.jtcamera.screen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zenrimex.cyvabex.manager.DeviceInfo;
import com.zenrimex.cyvabex.manager.VideoManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ScreenCapture implements ImageReader.OnImageAvailableListener {

    private static final String TAG = "JtScreenCapture";
    /**
     * Integer division in initFrameTiming makes this a 66 ms interval, so the kept rate is
     * slightly above 15 per second.
     */
    private static final int TARGET_FPS = 15;

    private Context context;
    private Display display;
    private int densityDpi;
    private int width;
    private int height;
    private int rotation;

    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private ByteBuffer i420Buffer;
    private ByteBuffer tempBuffer;
    private byte[] rowBuffer;
    private boolean firstFrameReported;
    private boolean running;

    private long lastFrameTime;
    private int frameIntervalMs;
    private Disposable captureSubscription;
    private Disposable frameSubscription;

    ScreenCapture(Context context) {
        this.context = context.getApplicationContext();
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = UiUtils.getDisplayMetrics(this.context);
        densityDpi = metrics.densityDpi;
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Both rotations are treated as quarter turns; adding 360 keeps the operand positive
        // because Java's % keeps the dividend's sign. Example: display rotation 0 and device
        // rotation 3 give (360 + 0 - 270) % 360 = 90.
        rotation = (360 + display.getRotation() * 90 - DeviceInfo.getInstance().getRotation() * 90) % 360;
    }

    public void start(MediaProjection projection) {
        // Only imageReader blocks a repeated start here: Observable.just completes at once, so
        // doOnTerminate resets running before start returns.
        if (running || imageReader != null) {
            return;
        }
        // No scheduler is given, so initFrameTiming, setupVirtualDisplay, registerStopCallback and
        // logStart run synchronously on the caller's thread, in that order.
        captureSubscription = Observable.just(projection)
                .doOnNext(this::initFrameTiming)
                .doOnNext(this::setupVirtualDisplay)
                .doOnNext(pm -> registerStopCallback(projection, pm))
                .doOnNext(ScreenCapture::logStart)
                .doOnSubscribe(d -> running = true)
                .doOnTerminate(() -> running = false)
                .doOnDispose(() -> running = false)
                .subscribe();
        // Conversion runs on the io scheduler so the ImageReader callback only copies bytes and
        // returns.
        frameSubscription = RxBus.getInstance().observeType(Frame.class)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(this::renderFrame)
                .subscribe();
    }

    private void initFrameTiming(MediaProjection pm) throws Exception {
        lastFrameTime = SystemClock.elapsedRealtime();
        frameIntervalMs = 1000 / TARGET_FPS;
    }

    private void setupVirtualDisplay(MediaProjection pm) throws Exception {
        Point size = new Point();
        display.getSize(size);
        // Zero metrics fall back to the display size; otherwise the dimensions are swapped to
        // match its orientation, e.g. metrics 1080x2340 with a 2340x1080 display become 2340x1080.
        if (width == 0 || height == 0) {
            width = size.x;
            height = size.y;
        } else if ((size.x > size.y && width < height) || (size.x < size.y && width > height)) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        // I420: Y plane (w*h) + U plane (w*h/4) + V plane (w*h/4) = w*h*3/2
        int i420Size = width * height * 3 / 2;
        // The buffer is reused when large enough; 1080x2340 needs 1080*2340*3/2 = 3,790,800 bytes.
        // A swap in onOrientationChanged keeps width*height, so the capacity still fits. On
        // allocation failure no reader or virtual display is created.
        if (i420Buffer == null || i420Size > i420Buffer.capacity()) {
            try {
                i420Buffer = ByteBuffer.allocateDirect(i420Size)
                        .order(ByteOrder.nativeOrder());
            } catch (Throwable e) {
                Logger.error(TAG, "allocate mBufI420 frame fail" + e);
                return;
            }
        }
        firstFrameReported = false;
        // With maxImages 1 an image must be closed before the next can be acquired, which
        // onImageAvailable does in its finally block.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(this, null);
        projection = pm;
        virtualDisplay = pm.createVirtualDisplay(
                VideoManager.getInstance(context).screenCapturePath(),
                width, height, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    /**
     * The callback is registered on the projection passed to start and removed through the field,
     * which setupVirtualDisplay sets to that same object; a projection ended by the system tears
     * the capture down through stop.
     */
    private void registerStopCallback(MediaProjection projection, MediaProjection pm) throws Exception {
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
                if (ScreenCapture.this.projection != null) {
                    ScreenCapture.this.projection.unregisterCallback(this);
                }
                stop();
            }
        }, null);
    }

    private static void logStart(MediaProjection pm) throws Exception {
        Logger.info(TAG, "start");
    }

    public void stop() {
        // Subscriptions go first so no further frames are converted, and the virtual display is
        // released before the reader it draws into is closed. Fields are nulled, so a repeated
        // call only repeats the VideoManager and service steps.
        if (captureSubscription != null) {
            captureSubscription.dispose();
            captureSubscription = null;
        }
        if (frameSubscription != null) {
            frameSubscription.dispose();
            frameSubscription = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
            Logger.info(TAG, "stop");
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        VideoManager.getInstance(context).stopCapture(VideoManager.getInstance(context).screenCapturePath());
        if (AndroidVersion.isApi29OrLater()) {
            MediaProjectionForegroundService.computeStartDelay();
        }
    }

    public void onOrientationChanged(int orientation) {
        // Here orientation is used directly in degrees, unlike the constructor; display rotation 1
        // with orientation 0 gives 90.
        rotation = (360 + display.getRotation() * 90 - orientation) % 360;
        if (width == 0 || height == 0) {
            return;
        }
        Point size = new Point();
        display.getSize(size);
        // Nothing is rebuilt when width and height already share the display size's orientation;
        // only a mismatch leads to the swap below.
        if (size.x > size.y && width > height || size.x < size.y && width < height) {
            return;
        }
        Logger.info(TAG, "setDisplayOrientation:" + orientation);
        int tmp = width;
        width = height;
        height = tmp;
        if (virtualDisplay == null) {
            return;
        }
        virtualDisplay.setSurface(null);
        virtualDisplay.resize(width, height, densityDpi);
        if (imageReader == null) {
            return;
        }
        // The listener is cleared before closing because onImageAvailable reads the imageReader
        // field; after the swap later callbacks acquire from the new, resized reader.
        imageReader.setOnImageAvailableListener(null, null);
        imageReader.close();
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(this, null);
        virtualDisplay.setSurface(imageReader.getSurface());
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        try {
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                return;
            }
            try {
                long now = SystemClock.elapsedRealtime();
                // Keeps at most one image per interval on a fixed grid. With 66 ms, lastFrameTime
                // 1000 and now 1150 the loop steps to 1066, then 1132, stops since 1198 > 1150,
                // and this image is posted; images before 1198 are dropped.
                if (now - lastFrameTime >= frameIntervalMs) {
                    // Advance by at least 1 interval; if more than 1 elapsed, skip forward to align.
                    do {
                        lastFrameTime += frameIntervalMs;
                    } while (lastFrameTime + frameIntervalMs <= now);
                    Image.Plane[] planes = image.getPlanes();
                    // The plane buffer is unusable once image.close runs in finally, so Frame
                    // copies it for the io thread; RGBA_8888 has a single plane.
                    Frame frame = new Frame(planes[0].getBuffer(), image.getWidth(),
                            image.getHeight(), planes[0].getPixelStride(),
                            planes[0].getRowStride());
                    RxBus.getInstance().post(frame);
                }
            } finally {
                image.close();
            }
        } catch (Exception e) {
            Logger.errorWithException(TAG, "onImageAvailable fail", e);
        }
    }

    private void renderFrame(Frame frame) throws Exception {
        // tightFrame is the unpadded row size, e.g. pixelStride 4 times width 1080 = 4320 bytes,
        // and rawFrame is that times height. A null copy from a failed Frame allocation, or too
        // few bytes, skips the frame.
        int tightFrame = frame.pixelStride * frame.width;
        int rawFrame = frame.height * tightFrame;
        if (frame.data == null || frame.data.remaining() < rawFrame) {
            return;
        }
        if (tempBuffer == null || tempBuffer.capacity() < rawFrame) {
            try {
                tempBuffer = ByteBuffer.allocateDirect(rawFrame)
                        .order(ByteOrder.nativeOrder());
            } catch (Throwable e) {
                Logger.error(TAG, "allocate mTempBuf frame fail" + e);
                return;
            }
        }
        tempBuffer.position(0);
        if (frame.rowStride == tightFrame) {
            frame.data.limit(frame.data.position() + rawFrame);
            tempBuffer.put(frame.data);
        } else {
            if (rowBuffer == null || rowBuffer.length < frame.rowStride) {
                rowBuffer = new byte[frame.rowStride];
            }
            for (int i = 0; i < frame.height; i++) {
                // Padded rows are read a full rowStride at a time and only tightFrame bytes kept;
                // the last row reads just tightFrame because the plane may end at its last pixel,
                // e.g. rowStride 4352 leaves 32 padding bytes per earlier row.
                frame.data.get(rowBuffer, 0, i < frame.height - 1 ? frame.rowStride : tightFrame);
                tempBuffer.put(rowBuffer, 0, tightFrame);
            }
        }
        VideoManager.getInstance(context).convertToI420(i420Buffer, 4, tempBuffer,
                frame.width, frame.height, 0);
        VideoManager.getInstance(context).onCapture(VideoManager.getInstance(context).screenCapturePath(),
                0, rotation, 0, frame.width, frame.height, i420Buffer);
        if (!firstFrameReported) {
            Logger.info(TAG, "onFirstFramePreview=" + frame.width
                    + "x" + frame.height + ", " + VideoManager.getInstance(context).screenCapturePath());
            firstFrameReported = true;
        }
    }

    private static final class Frame {
        private ByteBuffer data;
        private int width;
        private int height;
        private int pixelStride;
        private int rowStride;

        public Frame(ByteBuffer data, int width, int height,
                                 int pixelStride, int rowStride) {
            try {
                // Copies from the source's position to its limit into a new direct buffer and
                // rewinds it for reading; if allocation fails data stays null, which renderFrame
                // checks.
                this.data = ByteBuffer.allocateDirect(data.limit()).order(ByteOrder.nativeOrder());
                this.data.position(0);
                this.data.put(data);
                this.data.position(0);
            } catch (Throwable e) {
                Logger.error(TAG, "allocate buffer frame fail" + e);
            }
            this.width = width;
            this.height = height;
            this.pixelStride = pixelStride;
            this.rowStride = rowStride;
        }
    }
}
