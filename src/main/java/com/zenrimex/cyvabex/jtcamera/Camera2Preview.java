/*
 * Drives an Android Camera2 device as a preview source that streams YUV_420_888 frames to
 * callback.onPreviewFrame. start picks a non-LEGACY camera for the requested facing, collects
 * output sizes up to 1920x1080, creates a single-image ImageReader and opens the device; onOpened
 * then subscribes the frame pipeline and creates a capture session, and onConfigured writes the
 * stored focus, flash, white-balance and zoom settings into the shared requestBuilder before
 * starting a repeating request. Each image is copied into an ImageFrame, posted on RxBus,
 * converted on an io thread and delivered on the main thread. The flash and zoom setters store a
 * value and resend the repeating request when a session exists, and a PrecaptureCallback state
 * machine drives still capture before the preview restarts. stop clears cameraDevice,
 * captureSession, imageReader and subscription, disconnection or device errors clear cameraDevice
 * and subscription, and isPreviewing depends only on cameraDevice.
 */
package com.zenrimex.cyvabex.jtcamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.SortedSet;

/**
 * Camera2的预览实现
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Camera2Preview extends CameraController2 {
    private static final String TAG = "JtCamera2";
    /**
     * Holds the frame pipeline subscription from startFrameProcessing; stop, onClosed,
     * onDisconnected and onError all dispose it and set it to null, so non-null means frames are
     * being consumed.
     */
    private Disposable subscription;
    /**
     * Runs for each image the reader reports; because it is a field, the same listener is reused
     * by every ImageReader that setupImageReader creates.
     */
    private final ImageReader.OnImageAvailableListener imageListener = reader -> Camera2Preview.this.handleImage(reader);
    /**
     * Created lazily from the first frame in convertFrame and reused for every later frame; only
     * convertFrame touches it, and that runs on the io scheduler.
     */
    private com.zenrimex.cyvabex.jtcamera.YuvFrame decoder;

    /**
     * Maps this class's facing value to the Camera2 LENS_FACING constant: 0 to back, 1 to front.
     * SparseIntArray.get returns 0 for an absent key, and 0 is LENS_FACING_FRONT, so any other
     * facing value selects a front camera.
     */
    private static final SparseIntArray lensFacingMap = new SparseIntArray();
    static {
        lensFacingMap.put(0, CameraCharacteristics.LENS_FACING_BACK);
        lensFacingMap.put(1, CameraCharacteristics.LENS_FACING_FRONT);
    }

    private final CameraManager cameraManager;
    /**
     * Receives device lifecycle events from openCamera; onDisconnected and onError both close the
     * device, clear cameraDevice and dispose the frame subscription, so isPreviewing reports false
     * afterwards.
     */
    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Set before startCaptureSession runs, because that method returns early unless
            // isPreviewing is true; the frame subscription is started first so frames from the new
            // session find a consumer.
            cameraDevice = camera;
            callback.onCameraOpened();
            startFrameProcessing();
            startCaptureSession();
        }

        @Override
        public void onClosed(CameraDevice camera) {
            // Reached after a device close completes, whether it came from stop, onDisconnected or
            // onError; disposing here ends the frame pipeline if an earlier path has not already
            // done so.
            callback.onCameraClosed();
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Logger.info(TAG, "onDisconnected");
            camera.close();
            cameraDevice = null;
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Maps each Camera2 error constant to this class's own code, logs a description, and
            // reports both the mapped code and the raw error; any unlisted error gets 13.
            int errorType;
            switch (error) {
                case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                    errorType = 7;
                    Logger.error(TAG, "Camera.onError(ERROR_CAMERA_IN_USE): Opening the camera fails due to the camera being used by a higher-priority camera API client.");
                    break;
                case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                    errorType = 8;
                    Logger.error(TAG, "Camera.onError(ERROR_MAX_CAMERAS_IN_USE): The system-wide limit for number of open cameras has been reached, and more camera devices cannot be opened until previous instances are closed.");
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                    errorType = 9;
                    Logger.error(TAG, "Camera.onError(ERROR_CAMERA_DISABLED): The camera device could not be opened due to a device policy.");
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                    errorType = 10;
                    Logger.error(TAG, "Camera.onError(ERROR_CAMERA_DEVICE): The camera device has encountered a fatal error, needs to be re-opened to be used again.");
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                    errorType = 11;
                    Logger.error(TAG, "Camera.onError(ERROR_CAMERA_SERVICE): The camera service has encountered a fatal error, "
                            + "The Android device may need to be shut down and restarted to restore camera function, "
                            + "or there may be a persistent hardware problem, "
                            + "An attempt at recovery <i>may</i> be possible by closing the CameraDevice and the CameraManager, "
                            + "and trying to acquire all resources again from scratch.");
                    break;
                default:
                    errorType = 13;
                    Logger.error(TAG, "Camera.onError(" + error + "): Unknown");
                    break;
            }
            // The device is closed and forgotten before the callback runs, so a listener calling
            // isPreviewing from onError already sees false.
            camera.close();
            cameraDevice = null;
            callback.onError(errorType, error);
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
        }
    };

    private ImageReader imageReader;
    private int facing;
    private final SizeMap sizeMap = new SizeMap();
    private String cameraId;
    private CameraCharacteristics characteristics;
    private CameraDevice cameraDevice;
    private CaptureRequest.Builder requestBuilder;
    private final CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            if (cameraDevice == null) {
                // 获取CaptureSession之前camera被断开了
                return;
            }
            captureSession = session;
            // Reads the template's crop region before applyZoom changes it, so applyZoom can put
            // it back when the zoom factor returns to 1.
            cropRegion = requestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            // Every stored setting is written into requestBuilder before the first repeating
            // request, so values set before the session existed take effect here.
            applyAutoFocus();
            applyAeMode();
            applyFocusDistance();
            applyAwbMode();
            applyZoom();
            try {
                // Repeating preview request that keeps frames flowing into imageReader;
                // captureCallback receives every result.
                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, null);
            } catch (CameraAccessException e) {
                Logger.error(TAG, "Failed to start camera preview because it couldn't access camera:" + e.getMessage());
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Failed to start camera preview:" + e.getMessage());
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Logger.error(TAG, "Failed to configure capture session.");
        }

        @Override
        public void onClosed(CameraCaptureSession session) {
            // Clears the field only when the closing session is the current one, so a late close
            // of a replaced session does not drop its successor.
            if (captureSession != null && captureSession.equals(session)) {
                captureSession = null;
            }
        }
    };
    private CameraCaptureSession captureSession;
    private Rect cropRegion; // 默认的区域
    /**
     * Flash setting 0 to 4 as read by applyAeMode and captureStillPicture; any other value leaves
     * the request's AE and flash keys untouched.
     */
    private int aeMode;
    /**
     * Fraction of the zoom range; applyZoom maps 0 to no zoom and 1 to the camera's maximum
     * digital zoom.
     */
    private float zoomLevel;
    /**
     * Multiplied by the minimum focus distance in applyFocusDistance; used only while autoFocus is
     * false.
     */
    private float focusFraction;
    /**
     * White-balance selector 0 to 5 read by applyAwbMode; any other value leaves the request's
     * setting untouched.
     */
    private int awbMode;
    private boolean autoFocus = true;

    /**
     * Shared by the repeating preview request and the single captures, so it sees every result and
     * can drive the precapture state machine in PrecaptureCallback.
     */
    private PrecaptureCallback captureCallback = new PrecaptureCallback() {
        @Override
        public void runPrecapture() {
            // Sends a single request carrying the AE precapture START trigger, then resets the
            // builder to IDLE so later requests built from it do not trigger again.
            requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            setState(STATE_PRECAPTURE);
            try {
                captureSession.capture(requestBuilder.build(), this, null);
                requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            } catch (CameraAccessException e) {
                Logger.error(TAG, "Failed to run precapture sequence:" + e.getMessage());
            }
        }

        @Override
        public void onAfComplete() {
            // Called once the state machine reaches STATE_CAPTURED.
            captureStillPicture();
        }
    };

    /**
     * Needs the Context only to fetch the CameraManager; nothing is opened until start.
     */
    Camera2Preview(Callback callback, Preview preview, Context context) {
        super(callback, preview);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.preview.setListener(new Preview.PreviewCallback() {

        });
    }

    /**
     * Copy of one YUV image plus the facing and rotations current when it arrived, so the Image
     * can be closed at once and the data handed across threads through RxBus.
     */
    private static class ImageFrame {
        private Camera2Preview camera;
        private int facing;
        private int displayRotation;
        private int sensorOrientation;
        private int format;
        private ByteBuffer yPlane;
        private ByteBuffer uPlane;
        private ByteBuffer vPlane;
        private int yRowStride;
        private int yPixelStride;
        private int uRowStride;
        private int uPixelStride;
        private int vRowStride;
        private int vPixelStride;
        private Rect cropRect;

        ImageFrame(Camera2Preview camera, ImageReader reader, int facing, int displayRotation, int sensorOrientation) {
            this.camera = camera;
            this.facing = facing;
            this.displayRotation = displayRotation;
            this.sensorOrientation = sensorOrientation;
            // try-with-resources closes the Image as soon as its planes are copied; since the
            // reader holds one image at most, this frees the slot for the next frame.
            try (Image image = reader.acquireNextImage()) {
                format = image.getFormat();
                ByteBuffer source = image.getPlanes()[0].getBuffer();
                // Each plane goes into a new direct buffer sized to the source limit; put copies
                // from the source position to its limit, and the position is reset to 0 so the
                // decoder reads from the start.
                yPlane = ByteBuffer.allocateDirect(source.limit()).order(ByteOrder.nativeOrder());
                yPlane.position(0);
                yPlane.put(source);
                yPlane.position(0);
                source = image.getPlanes()[1].getBuffer();
                uPlane = ByteBuffer.allocateDirect(source.limit()).order(ByteOrder.nativeOrder());
                uPlane.position(0);
                uPlane.put(source);
                uPlane.position(0);
                source = image.getPlanes()[2].getBuffer();
                vPlane = ByteBuffer.allocateDirect(source.limit()).order(ByteOrder.nativeOrder());
                vPlane.position(0);
                vPlane.put(source);
                vPlane.position(0);
                // Strides are kept beside the copied planes because the decoder receives them to
                // walk rows and interleaved chroma samples.
                yRowStride = image.getPlanes()[0].getRowStride();
                yPixelStride = image.getPlanes()[0].getPixelStride();
                uRowStride = image.getPlanes()[1].getRowStride();
                uPixelStride = image.getPlanes()[1].getPixelStride();
                vRowStride = image.getPlanes()[2].getRowStride();
                vPixelStride = image.getPlanes()[2].getPixelStride();
                // A new Rect is made so the frame keeps its own crop rectangle after the Image is
                // closed.
                cropRect = new Rect(image.getCropRect());
            }
        }
    }

    /**
     * Converted output carried from the io thread to the main thread: the decoder's buffer, format
     * and size plus the orientation data taken from the source ImageFrame.
     */
    private static class YuvFrame {
        private ByteBuffer data;
        private int format;
        private int width;
        private int height;
        private int facing;
        private int displayRotation;
        private int sensorOrientation;

        YuvFrame(ByteBuffer data, int format, int width, int height, int facing, int displayRotation, int sensorOrientation) {
            this.data = data;
            this.format = format;
            this.width = width;
            this.height = height;
            this.facing = facing;
            this.displayRotation = displayRotation;
            this.sensorOrientation = sensorOrientation;
        }
    }

    /**
     * Copies the image on the reader's callback thread and posts it; if the direct-buffer
     * allocation throws OutOfMemoryError, that frame is logged and dropped while later frames are
     * still handled.
     */
    private void handleImage(ImageReader reader) {
        try {
            ImageFrame image = new ImageFrame(this, reader, getFacing(), getRotationDegrees(), getSensorOrientation());
            RxBus.getInstance().post(image);
        } catch (OutOfMemoryError error) {
            Logger.errorWithException(TAG, "ImageReader event send too fast", error);
        }
    }

    /**
     * Subscribes to every ImageFrame on the shared RxBus. The format check and config match run on
     * the posting thread, conversion on the io scheduler, and the validity check and callback on
     * the main thread. Any error posts a CameraEvent and onErrorResumeNext ends the stream
     * quietly, so after a failure no further frames are delivered until the next onOpened
     * subscribes again.
     */
    private void startFrameProcessing() {
        subscription = RxBus.getInstance().observeType(ImageFrame.class)
                .map(Camera2Preview::verifyFormat)
                .filter(this::matchesConfig)
                .observeOn(Schedulers.io())
                .map(this::convertFrame)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isFrameValid)
                .doOnNext(this::dispatchFrame)
                .doOnSubscribe(Camera2Preview::onDecoderRegistered)
                .doOnTerminate(Camera2Preview::onStreamTerminated)
                .doOnDispose(Camera2Preview::onStreamDisposed)
                .doOnError(Camera2Preview::reportError)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    /**
     * Rejects any non-YUV_420_888 image by throwing, which sends the whole stream to its error
     * path rather than skipping one frame.
     */
    private static ImageFrame verifyFormat(ImageFrame image) throws Exception {
        if (!(image.format == ImageFormat.YUV_420_888)) {
            throw Exceptions.propagate(new CodedException("Image format fail"));
        }
        return image;
    }

    /**
     * Drops frames posted by another instance on the shared bus, and frames captured before the
     * facing, display rotation or sensor orientation changed.
     */
    private boolean matchesConfig(ImageFrame image) throws Exception {
        return image.camera == Camera2Preview.this && image.facing == getFacing()
                && image.displayRotation == getRotationDegrees() && image.sensorOrientation == getSensorOrientation();
    }

    /**
     * Builds the decoder from the first frame's planes and strides, then updates it with each
     * frame's data and crop rectangle; the output takes the decoder's buffer, format and size. Any
     * failure is logged and rethrown as a CodedException, which ends the stream.
     */
    private YuvFrame convertFrame(ImageFrame image) throws Exception {
        try {
            if (decoder == null) {
                decoder = new com.zenrimex.cyvabex.jtcamera.YuvFrame(image.yPlane, image.uPlane, image.vPlane, image.yRowStride,
                        image.yPixelStride, image.uRowStride, image.uPixelStride, image.vRowStride, image.vPixelStride);
            }
            decoder.update(image.yPlane, image.uPlane, image.vPlane, image.yRowStride, image.yPixelStride,
                    image.uRowStride, image.uPixelStride, image.vRowStride, image.vPixelStride, image.cropRect);
            return new YuvFrame(decoder.getBuffer(), decoder.getFormat(), decoder.getWidth(), decoder.getHeight(),
                    image.facing, image.displayRotation, image.sensorOrientation);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "handle YuvBuffer fail", e);
            Logger.logUi("image_format_illegal", "image_format_illegal");
            throw Exceptions.propagate(new CodedException("yuv buffer decode fail"));
        }
    }

    /**
     * Runs on the main thread after conversion, so frames that finish converting after the device
     * was closed are dropped.
     */
    private boolean isFrameValid(YuvFrame yuv) throws Exception {
        return yuv.data != null && cameraDevice != null;
    }

    /**
     * Delivers the orientation data captured when the frame arrived, not the current values.
     */
    private void dispatchFrame(YuvFrame yuv) throws Exception {
        callback.onPreviewFrame(Camera2Preview.this, yuv.data,
                yuv.format, yuv.width, yuv.height, yuv.facing, yuv.displayRotation, yuv.sensorOrientation);
    }

    private static void onDecoderRegistered(Disposable disposable) throws Exception {
        Logger.info(TAG, "register decoder");
    }

    private static void onStreamTerminated() throws Exception {
        Logger.info(TAG, "unregister decoder");
    }

    private static void onStreamDisposed() throws Exception {
        Logger.info(TAG, "unregister decoder");
    }

    /**
     * Posts a CameraEvent with code 24 and no payload so bus listeners hear that the frame stream
     * failed.
     */
    private static void reportError(Throwable throwable) throws Exception {
        RxBus.getInstance().post(new CameraEvent(24, null));
    }

    @Override
    boolean start() {
        // The order matters. selectCamera sets characteristics, which configureSizes reads.
        // chooseSize needs the filled sizeMap.
        // imageReader must exist before onOpened calls startCaptureSession. Returns true once
        // opening is requested; the open finishes asynchronously, and an openCamera failure is
        // only logged.
        try {
            selectCamera();
            configureSizes();
            setupImageReader();
            openCamera();
            return true;
        } catch (Exception e) {
            Logger.errorWithException(TAG, "start fail", e);
            return false;
        }
    }

    @Override
    void stop() {
        // Tears down in order: first the frame subscription so nothing more is dispatched, then
        // the session, the reader and finally the device. Each field is nulled, so stop can be
        // called repeatedly and start can rebuild everything.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    boolean isPreviewing() {
        // True from onOpened until the device is closed or lost, even before a capture session
        // exists.
        return cameraDevice != null;
    }

    @Override
    void setFacing(int facing) {
        // While previewing, the camera is stopped and restarted so that selectCamera picks the new
        // lens.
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
        return this.facing;
    }

    @Override
    int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    void setFlashMode(int flash) {
        // Stores the mode and, once a request builder exists, rewrites its AE and flash keys; with
        // a live session the repeating request is resent, and if that fails the stored mode
        // reverts. Without a builder the mode is applied at the next onConfigured.
        int old = aeMode;
        if (old == flash) {
            return;
        }
        aeMode = flash;
        if (requestBuilder == null) {
            return;
        }
        applyAeMode();
        if (captureSession != null) {
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, null);
            } catch (CameraAccessException e) {
                aeMode = old;
            }
        }
    }

    @Override
    boolean isFlashModeSupported(int flash) {
        // Answers from whether the camera has a flash unit, so every mode gets the same result;
        // characteristics must already be set by selectCamera.
        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return available == null ? false : available;
    }

    @Override
    int getSensorOrientation() {
        // Reads characteristics, so selectCamera must have run; handleImage and matchesConfig call
        // this for every frame.
        return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    }

    @Override
    public void setZoom(float zoom) {
        // Same pattern as setFlashMode: keep the value, apply and resend only when a session
        // exists, and restore the old value if the resend fails.
        float old = zoomLevel;
        if (old == zoom) {
            return;
        }
        zoomLevel = zoom;
        if (captureSession == null) {
            return;
        }
        applyZoom();
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, null);
        } catch (CameraAccessException e) {
            zoomLevel = old;
        }
    }

    @Override
    int getMaxZoom() {
        return 17;
    }

    @Override
    float getZoomRatio() {
        // Returns the maximum digital zoom factor, not the current one; applyZoom maps zoomLevel
        // into the range from 1 to this value.
        return characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
    }

    @Override
    void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    private void selectCamera() {
        // Picks the first camera with the requested facing whose hardware level is reported and is
        // not LEGACY. Every failure, including finding no matching camera, surfaces as a
        // RuntimeException that start catches.
        try {
            final int lensFacing = lensFacingMap.get(facing);
            String[] ids = cameraManager.getCameraIdList();
            if (ids.length == 0) {
                throw new RuntimeException("No camera available.");
            }
            for (String id : ids) {
                CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
                //noinspection ConstantConditions
                Integer level = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                Logger.info(TAG, "Level " + level + " for facing " + id);
                // Cameras with no reported level or a LEGACY level are skipped even when their
                // facing matches.
                if (level == null || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    continue;
                }
                Integer internalFacing = c.get(CameraCharacteristics.LENS_FACING);
                if (internalFacing == null) {
                    // Not caught here, but start catches it like the other failures.
                    throw new NullPointerException("Unexpected state: LENS_FACING null");
                }
                if (internalFacing == lensFacing) {
                    cameraId = id;
                    characteristics = c;
                    return;
                }
            }
            // 找不到指定摄像头
            throw new RuntimeException("The facing" + facing + " is not found");
        } catch (CameraAccessException | AssertionError e) {
            // Also wraps an AssertionError thrown while listing or querying cameras.
            throw new RuntimeException("Failed to get a list of camera devices", e);
        }
    }

    private void configureSizes() {
        // Rebuilds sizeMap from the SurfaceHolder output sizes, keeping only those with width at
        // most 1920 and height at most 1080: 1920x1080 and 1280x720 stay, while 1080x1920 is
        // dropped because its height exceeds 1080.
        StreamConfigurationMap map = characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            throw new IllegalStateException("Failed to get configuration map: " + cameraId);
        }
        sizeMap.clear();
        for (android.util.Size size : map.getOutputSizes(SurfaceHolder.class)) {
            // 只保留不超过1920x1080的尺寸
            int width = size.getWidth();
            int height = size.getHeight();
            if (width > 1920 || height > 1080) {
                continue;
            }
            sizeMap.addSize(new Size(width, height));
        }
    }

    private void setupImageReader() {
        // Replaces any reader left from an earlier start with one sized by chooseSize, for
        // YUV_420_888 frames and one image at a time; the null handler delivers image callbacks on
        // the calling thread's Looper.
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        final Size chosen = chooseSize();
        imageReader = ImageReader.newInstance(chosen.getWidth(), chosen.getHeight(),
                ImageFormat.YUV_420_888, 1);
        imageReader.setOnImageAvailableListener(imageListener, null);
    }

    private void openCamera() {
        try {
            // The null handler makes deviceStateCallback run on the calling thread's Looper; a
            // CameraAccessException is only logged, so start still returns true.
            cameraManager.openCamera(cameraId, deviceStateCallback, null);
        } catch (CameraAccessException e) {
            Logger.errorWithException(TAG, "openCamera" + cameraId + "fail", e);
        }
    }

    private void startCaptureSession() {
        // Builds a fresh preview request aimed at the reader surface and asks for a session with
        // that single output; sessionStateCallback finishes setup. It does nothing before onOpened
        // or without a reader, and setup failures tell the callback the preview stopped.
        // restartPreview also gets its new session and request builder here.
        if (!isPreviewing() || imageReader == null) {
            return;
        }
        try {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(imageReader.getSurface());
            cameraDevice.createCaptureSession(Collections.singletonList(imageReader.getSurface()), sessionStateCallback, null);
        } catch (CameraAccessException | SecurityException | NullPointerException e) {
            Logger.errorWithException(TAG, "startCaptureSession fail", e);
            callback.onPreviewStopped();
        }
    }

    @Override
    public Size getPreviewSize() {
        return preview.getSize();
    }

    public Size chooseSize() {
        // Picks an output size at least as large as the preview, comparing both in landscape form.
        // For a 1080x1920 preview the wanted size becomes 1920x1080; candidates for the preview's
        // aspect ratio are walked in set order and the first with width at least 1920 and height
        // at least 1080 wins, otherwise the last candidate is returned. If that ratio has no
        // candidates, the 4:3 set is used.
        final Size desireSize = getPreviewSize();
        int desireWidth = desireSize.getWidth();
        int desireHeight = desireSize.getHeight();
        if (desireWidth < desireHeight) {
            int temp = desireWidth;
            desireWidth = desireHeight;
            desireHeight = temp;
        }
        AspectRatio desireRatio = AspectRatio.fromSize(desireSize);
        SortedSet<Size> candidates = sizeMap.getSizes(desireRatio);
        if (candidates == null) {
            Logger.error(TAG, "candidates is null when preview size is " + desireSize.toString());
            Logger.logUi("candidates_is_null", "candidates_is_null");
            candidates = sizeMap.getSizes(AspectRatio.create(4, 3));
        }
        for (Size size : candidates) {
            if (size.getWidth() >= desireWidth && size.getHeight() >= desireHeight) {
                return size;
            }
        }
        return candidates.last();
    }

    private void applyAutoFocus() {
        // Uses continuous-picture AF when enabled and the camera offers any AF mode besides OFF;
        // otherwise AF is turned off.
        if (autoFocus) {
            int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (modes == null || modes.length == 0 || (modes.length == 1 && modes[0] == CameraCharacteristics.CONTROL_AF_MODE_OFF)) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            }
        } else {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
        }
    }

    private void applyAeMode() {
        // Flash values: 0 auto exposure without flash, 1 always flash, 2 torch, 3 auto flash, 4
        // auto flash with red-eye reduction; FLASH_MODE is OFF except in the torch case.
        switch (aeMode) {
            case 0:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                break;
            case 1:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                break;
            case 2:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                break;
            case 3:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                break;
            case 4:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                break;
        }
    }

    private void applyFocusDistance() {
        // Only in manual focus: the lens distance is focusFraction times the minimum focus
        // distance, which Camera2 gives in diopters, so a minimum of 10 and a fraction of 0.5 give
        // 5.0, and a fraction of 0 gives 0, focus at infinity. A camera that does not report the
        // minimum makes this throw.
        if (autoFocus) {
            return;
        }
        Float minimumLens = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        if (minimumLens == null) {
            throw new NullPointerException("Unexpected state: LENS_INFO_MINIMUM_FOCUS_DISTANCE null");
        }
        float value = focusFraction * minimumLens;
        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, value);
    }

    private void applyZoom() {
        // Maps zoomLevel linearly onto 1 to the maximum digital zoom and crops the active sensor
        // array around its centre. With a maximum of 4, zoomLevel 0.5 gives 2.5; a 4000x3000 array
        // then gives deltaX (4000 - 1600) / 2 = 1200 and deltaY (3000 - 1200) / 2 = 900, a centred
        // 1600x1200 crop. A factor of exactly 1 restores the crop region saved in onConfigured.
        float maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        float zoom = (maxDigitalZoom - 1) * zoomLevel + 1;
        Rect activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (activeRect == null) {
            return;
        }
        int rectWidth = activeRect.width();
        int rectHeight = activeRect.height();
        int deltaX = (rectWidth - (int) (rectWidth / zoom)) / 2;
        int deltaY = (rectHeight - (int) (rectHeight / zoom)) / 2;
        Rect zoomRect = new Rect(activeRect.left + deltaX, activeRect.top + deltaY,
                activeRect.right - deltaX, activeRect.bottom - deltaY);
        if (zoom != 1.0f) {
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
        } else {
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        }
    }

    private void applyAwbMode() {
        // Values 0 to 5 select auto, cloudy daylight, daylight, shade, fluorescent and
        // incandescent white balance.
        switch (awbMode) {
            case 0:
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
                break;
            case 1:
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
                break;
            case 2:
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT);
                break;
            case 3:
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_SHADE);
                break;
            case 4:
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT);
                break;
            case 5:
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT);
                break;
        }
    }

    private void captureStillPicture() {
        try {
            // Builds one still-capture request carrying the preview's AF mode and crop region, a
            // flash setting from aeMode and the display rotation as JPEG orientation. The
            // repeating preview stops before the single capture, and its completion calls
            // restartPreview to resume.
            CaptureRequest.Builder captureRequest = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureRequest.removeTarget(imageReader.getSurface());
            captureRequest.set(CaptureRequest.CONTROL_AF_MODE, requestBuilder.get(CaptureRequest.CONTROL_AF_MODE));
            // Mode 4 uses plain auto flash here, and modes 1, 3 and 4 leave FLASH_MODE at the
            // template default.
            switch (aeMode) {
                case 0:
                    captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                    captureRequest.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                    break;
                case 1:
                    captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    break;
                case 2:
                    captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                    captureRequest.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                    break;
                case 3:
                    captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    break;
                case 4:
                    captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    break;
            }
            // 配置图片方向
            captureRequest.set(CaptureRequest.JPEG_ORIENTATION, getRotationDegrees());
            // 配置图片的crop范围
            captureRequest.set(CaptureRequest.SCALER_CROP_REGION, requestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
            captureSession.stopRepeating();
            captureSession.capture(captureRequest.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    restartPreview();
                }
            }, null);
        } catch (CameraAccessException e) {
            Logger.errorWithException(TAG, "Cannot capture a still picture", e);
        }
    }

    private void restartPreview() {
        // Sends one request that cancels any AF trigger, reapplies focus and flash settings, then
        // starts a new capture session whose onConfigured sends a new repeating request.
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        try {
            captureSession.capture(requestBuilder.build(), captureCallback, null);
            applyAutoFocus();
            applyAeMode();
            startCaptureSession();
        } catch (CameraAccessException e) {
            Logger.errorWithException(TAG, "Failed to restart camera preview", e);
        }
    }

    /**
     * Capture callback with a small state machine for still capture: it waits for focus lock, runs
     * an AE precapture when exposure has not converged, and calls onAfComplete once a picture can
     * be taken. Subclasses supply runPrecapture and onAfComplete.
     */
    private abstract static class PrecaptureCallback extends CameraCaptureSession.CaptureCallback {
        /**
         * Starts at 0, which processResult ignores, so results change nothing until setState picks
         * one of the constants below.
         */
        private int state;

        static final int STATE_WAITING_LOCK = 1;

        static final int STATE_WAITING_PRECAPTURE = 2;

        static final int STATE_PRECAPTURE = 3;

        static final int STATE_WAITING_NON_PRECAPTURE = 4;

        static final int STATE_CAPTURED = 5;

        void setState(int state) {
            this.state = state;
        }

        public abstract void runPrecapture();

        public abstract void onAfComplete();

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            // Partial results are checked too, so a state change can happen before the full result
            // arrives.
            processResult(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            processResult(result);
        }

        private void processResult(CaptureResult result) {
            // Trace with flash needed: in WAITING_LOCK, AF FOCUSED_LOCKED with AE SEARCHING calls
            // runPrecapture, which sets PRECAPTURE; an AE state of PRECAPTURE then moves to
            // WAITING_NON_PRECAPTURE, and the first result whose AE state is anything else moves
            // to CAPTURED and calls onAfComplete. WAITING_PRECAPTURE and CAPTURED have no case, so
            // results in those states are ignored.
            switch (state) {
                case STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // Either locked AF state counts, so a failed focus still proceeds to capture.
                    if (afState != null &&
                            (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                            afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            setState(STATE_CAPTURED);
                            onAfComplete();
                        } else {
                            setState(STATE_WAITING_PRECAPTURE);
                            runPrecapture();
                        }
                    }
                    break;
                }
                case STATE_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED ||
                            aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        setState(STATE_WAITING_NON_PRECAPTURE);
                    }
                    break;
                }
                case STATE_WAITING_NON_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        setState(STATE_CAPTURED);
                        onAfComplete();
                    }
                    break;
                }
            }
        }
    }
}
