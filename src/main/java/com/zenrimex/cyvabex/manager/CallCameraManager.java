/*
 * Owns the single call camera preview and its capture features, built on a CameraController.
 * Holders start and release it with a priority through the ReferenceManager base, and each start
 * also takes an OrientationManager reference. When the base accepts the acquire, a bus
 * subscription sends camera events 22, 23, 24, 31 and 32 on the main thread into
 * handleNotification. That method tracks startup, rebuilds the controller on another camera API
 * when frames or errors call for it, and frees the preview on 32. Snapshots and recordings take
 * their size from computeTargetSize and report their files as CameraEvents 43, 41 and 42.
 */
package com.zenrimex.cyvabex.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.CameraTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.jtcamera.CameraController;
import com.zenrimex.cyvabex.jtcamera.CameraEvent;
import com.zenrimex.cyvabex.jtcamera.JtCameraUtils;
import com.zenrimex.cyvabex.jtcamera.Size;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.settings.TrafficModeActivity;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcMedia;
import com.cyvabex.ui.UiUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public class CallCameraManager extends ReferenceManager {

    private static final String TAG = "MtcVideoManager";

    /**
     * Null whenever no preview is open. Most public methods check it and, when it is null, do
     * nothing or return -1, 0 or false.
     */
    private CameraController cameraController;
    /**
     * Set true when event 22 arrives for the current controller and cleared on every rebuild or
     * reset. It is only read for the error log line on event 31.
     */
    private boolean cameraStarted;
    /**
     * Bit 1 marks that Camera1 has failed and bit 2 that Camera2 has failed. Controller rebuilds
     * keep these bits; only resetState clears them.
     */
    private int fallbackFlags;

    private String recordFilePath;
    /**
     * Holds the invalid id except while a recording's audio loop runs. release checks it to find a
     * recording that is still going.
     */
    private int audioLoopId = UserIdUtils.getInvalidId();

    /**
     * Prefers the front camera, facing 1.
     */
    public boolean start(Context context, Integer priority, int sizeLevel) {
        return start(context, priority, sizeLevel, 1);
    }

    public boolean start(Context context, Integer priority, int sizeLevel, int facing) {
        // Taken on every call, before this manager's own acquire check, so each start needs a
        // matching release.
        OrientationManager.getInstance().acquire(priority);
        // The event subscription is added only when the base acquire returns true. release
        // disposes everything registered for this object once the base release returns true.
        if (super.acquire(priority)) {
            Logger.info(TAG, "start");
            RxDisposables.addDisposable(this, RxBus.getInstance().observeType(CameraEvent.class)
                    .filter((e) -> {
                        // 只处理相机通知
                        switch (e.getCode()) {
                            case 22:
                            case 23:
                            case 24:
                            case 31:
                            case 32:
                                return true;
                        }
                        return false;
                    }).observeOn(AndroidSchedulers.mainThread()).doOnNext(this::handleEvent).subscribe());
        }

        // 选择摄像头
        int f = selectFacing(facing);
        if (f == -1) {
            Logger.error(TAG, "start fail, invalid facing");
            return false;
        }

        // 已经开启了，则忽略
        if (cameraController != null) {
            return true;
        }

        // 初始化 Preview
        cameraController = new CameraController(context, sizeLevel);
        cameraController.setFacing(f);
        // A failed start reports both the start attempt and a startFail error, then returns false.
        // The controller stays assigned until release or resetState.
        if (!cameraController.start()) {
            CameraTracker.reportCameraStart(cameraController.isUsingCamera2());
            CameraTracker.reportCameraError(cameraController.isUsingCamera2(), "startFail");
            Logger.logUi("ZmfVideoFail:invokeJtCameraStart", "ZmfVideoFail");
            return false;
        }

        CameraTracker.reportCameraStart(cameraController.isUsingCamera2());
        return true;
    }

    /**
     * Runs on the main thread through the subscription made in start; codes other than 22, 23, 24,
     * 31 and 32 are filtered out before this.
     */
    private void handleEvent(CameraEvent e) throws Exception {
        int code = e.getCode();
        handleNotification(code, e.getPayload());
    }

    @Override
    public boolean release(Integer priority) {
        // Always released, to match the unconditional acquire in start.
        OrientationManager.getInstance().release(priority);
        if (super.release(priority)) {
            Logger.info(TAG, "stop");
            RxDisposables.disposeAll(this);

            // 停止录像
            if (audioLoopId != UserIdUtils.getInvalidId()) {
                Logger.error(TAG, "video is recording when stop camera");
                stopRecording(true);
            }

            // 释放预览资源
            resetState();
            return true;
        }
        return false;
    }

    /**
     * Frees the preview while its holders stay; the next start opens it again.
     */
    public void pauseCapture() {
        resetState();
    }

    /**
     * Shared by release, pauseCapture and event 32. It frees the controller and clears startup and
     * fallback state, so the next start begins a fresh fallback cycle.
     */
    private void resetState() {
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }

        cameraStarted = false;
        fallbackFlags = 0;
    }

    // 1: 前置摄像头, 0: 后置摄像头
    private int selectFacing(int facing) {
        if (facing == 1) {
            if (JtCameraUtils.hasCamera(1)) {
                return 1;
            } else {
                Logger.error(TAG, "Camera front facing is not available");
                if (JtCameraUtils.hasCamera(0)) {
                    return 0;
                } else {
                    Logger.error(TAG, "Camera back facing is not available");
                    return -1;
                }
            }
        } else {
            if (JtCameraUtils.hasCamera(0)) {
                return 0;
            } else {
                Logger.error(TAG, "Camera back facing is not available");
                if (JtCameraUtils.hasCamera(1)) {
                    return 1;
                } else {
                    Logger.error(TAG, "Camera front facing is not available");
                    return -1;
                }
            }
        }
    }

    /**
     * -1 while no preview is open.
     */
    public int getFacing() {
        return cameraController != null ? cameraController.getFacing() : -1;
    }

    public boolean isStarted() {
        return cameraController != null;
    }

    public boolean switchCamera() {
        // With no controller getFacing gives -1, so the target is 1. If a front camera exists, the
        // call then fails with the not-init error.
        final int facing = getFacing() == 1 ? 0 : 1;
        if (JtCameraUtils.hasCamera(facing)) {
            if (cameraController != null) {
                cameraController.setFacing(facing);
                return true;
            } else {
                Logger.error(TAG, "switch camera fail, jtCamera is not init");
                return false;
            }
        } else {
            Logger.error(TAG, "switch camera failed");
            return false;
        }
    }

    public void setDisplayOrientation(int state) {
        if (cameraController != null) {
            cameraController.setDisplayOrientation(state);
        }
    }

    public void setZoom(float zoom) {
        if (cameraController != null) {
            cameraController.setZoom(zoom);
        }
    }

    public float getZoom() {
        if (cameraController != null) {
            return cameraController.getZoom();
        }
        return 0f;
    }

    /**
     * 0 while the camera is not started.
     */
    public int getMaxZoom() {
        return cameraController != null ? cameraController.getMaxZoom() : 0;
    }

    /**
     * True only while a preview is open and reports a positive maximum zoom.
     */
    public boolean isZoomSupported() {
        return getMaxZoom() > 0;
    }

    /**
     * How many of the front and back cameras the device has.
     */
    public int getCameraCount() {
        int count = 0;
        if (JtCameraUtils.hasCamera(0)) {
            count++;
        }
        if (JtCameraUtils.hasCamera(1)) {
            count++;
        }
        return count;
    }

    @SuppressLint("CheckResult")
    public void takePicture(Context context) {
        // An open preview is required because computeTargetSize reads its preview size.
        if (cameraController == null) {
            Logger.error(TAG, "take picture fail: camera is not started");
            return;
        }
        String path = MediaUtils.createCameraPhotoPath(context);
        int[] size = computeTargetSize(context);
        // The snapshot file is written asynchronously, so it is polled below rather than reported
        // at once.
        if (VideoManager.getInstance(context).takeSnapshot("JtCamera@", size[0], size[1], path) == Mtc.ZOK) {
            JSONObject json = new JSONObject();
            try {
                json.put("file", path);
            } catch (JSONException e) {
                Logger.errorWithException(TAG, "json picture file fail", e);
            }
            // 等待文件写入，最多重试 11 次
            Observable.just(json)
                    .delay(200, TimeUnit.MILLISECONDS)
                    .map((o) -> {
                        String file = o.optString("file");
                        if (TextUtils.isEmpty(file) || new File(file).length() == 0) {
                            throw Exceptions.propagate(new CodedException("file not exist"));
                        } else {
                            return o;
                        }
                    })
                    .retry(11)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext((o) -> RxBus.getInstance().post(new CameraEvent(43, o)))
                    .doOnError((e) -> {
                        Logger.error(TAG, "takePicture_timeout:2.4s");
                        Logger.logUi("takePicture_timeout:2.4s", "takePicture_timeout");
                    })
                    .onErrorResumeNext(Observable.empty())
                    .subscribe();
        }
    }

    public boolean startRecording(Context context) {
        if (cameraController == null) {
            Logger.error(TAG, "record fail: camera is not started");
            return false;
        }

        // Success needs both the video file recording and the audio loop to start. Any failure,
        // including a JSON error, is cleaned up in finally.
        boolean success = false;
        try {
            JSONObject opt = new JSONObject();
            opt.put("MtcMediaFileTypeKey", 12);
            opt.put("MtcMediaVideoRecordOptionKey", 2);
            opt.put("MtcMediaVideoQualityKey", 2);
            opt.put("MtcMediaVideoFillModeKey", 1);
            opt.put("MtcMediaVideoFrameRateKey", 30);
            int[] size = computeTargetSize(context);
            recordFilePath = MediaUtils.createCameraVideoPath(context);
            if (MtcMedia.Mtc_MediaFileRecordVideo(recordFilePath, "JtCamera@",
                    size[0], size[1], opt.toString()) == Mtc.ZOK) {
                // The audio loop starts only after the video recorder accepted the file; an
                // invalid id here counts as failure.
                audioLoopId = MtcMedia.Mtc_MediaLoopAudioStart();
                if (audioLoopId != UserIdUtils.getInvalidId()) {
                    success = true;
                }
            }
        } catch (JSONException e) {
            Logger.errorWithException(TAG, "record fail", e);
        } finally {
            // On failure, stopRecording(true) stops whatever did start and deletes the partial
            // file. On success, CameraEvent 41 announces the recording.
            if (success) {
                RxBus.getInstance().post(new CameraEvent(41, null));
            } else {
                stopRecording(true);
            }
        }
        return success;
    }

    /**
     * Each step is guarded by its own state, so the call does nothing when nothing is recording.
     */
    public void stopRecording(boolean delete) {
        // 停止录音
        if (audioLoopId != UserIdUtils.getInvalidId()) {
            MtcMedia.Mtc_MediaLoopAudioStop(audioLoopId);
            audioLoopId = UserIdUtils.getInvalidId();
        }

        // 停止录像
        if (!TextUtils.isEmpty(recordFilePath)) {
            // The file recorder is stopped only while the preview still exists.
            if (cameraController != null) {
                MtcMedia.Mtc_MediaFileStopRecord("JtCamera@");
            }
            // true discards the file; false posts CameraEvent 42 with the file path. Both branches
            // clear recordFilePath, which ends the recording state.
            if (delete) {
                new File(recordFilePath).delete();
                recordFilePath = null;
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("file", recordFilePath);
                } catch (JSONException e) {
                    Logger.errorWithException(TAG, "json record file fail", e);
                }
                RxBus.getInstance().post(new CameraEvent(42, json));
                recordFilePath = null;
            }
        }
    }

    public void setFlashMode(int mode) {
        if (cameraController != null) {
            cameraController.setFlashMode(mode);
        }
    }

    public boolean isFlashModeSupported(int mode) {
        return cameraController != null && cameraController.isFlashModeSupported(mode);
    }

    public int getTrafficFlag() {
        // 1 when TrafficModeActivity.trafficMode is 0, and 0 for any other mode.
        return TrafficModeActivity.trafficMode == 0 ? 1 : 0;
    }

    /**
     * Needs a non-null controller. First, if the screen and preview are both landscape or both
     * portrait, it swaps the screen sides so their orientations are opposite. It then scales the
     * screen down, never up, to fit the preview, and swaps again at display orientation 0 or 180.
     * Example: screen 1080x1920 and preview 960x540 need no first swap; scale is min(1, 960/1920,
     * 540/1080) = 0.5, giving height 960 and width 540. The result is {960, 540}, or {540, 960} at
     * orientation 0.
     */
    private int[] computeTargetSize(Context context) {
        DisplayMetrics dm = UiUtils.getDisplayMetrics(context);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Size previewSize = cameraController.getPreviewSize();
        int previewWidth = previewSize.getWidth();
        int previewHeight = previewSize.getHeight();
        // A square preview or square screen also takes the swap.
        if (!((previewWidth > previewHeight && width < height)
                || (previewWidth < previewHeight && width > height))) {
            int temp = width;
            width = height;
            height = temp;
        }
        // Screen height is compared with preview width, and screen width with preview height,
        // because the two now have opposite orientations.
        float scale = Math.min(1f, Math.min(previewWidth * 1f / height, previewHeight * 1f / width));
        int targetHeight = (int) (height * scale);
        int targetWidth = (int) (width * scale);
        if (cameraController.getDisplayOrientation() == 0
                || cameraController.getDisplayOrientation() == 180) {
            int temp = targetHeight;
            targetHeight = targetWidth;
            targetWidth = temp;
        }
        // targetHeight comes first; callers pass size[0] and then size[1].
        return new int[]{targetHeight, targetWidth};
    }

    private void handleNotification(int what, JSONObject param) {
        Logger.info(TAG, "handleJtNotification:" + what);

        // Events that arrive after resetState or release are ignored.
        if (cameraController == null) {
            return;
        }

        // 22 marks the preview as running and stores which camera API worked. If a fallback
        // happened earlier, it also reports the recovery.
        if (what == 22) {
            cameraStarted = true;
            AppPrefs.setCameraApi(App.getInstance(), cameraController.isUsingCamera2() ? 2 : 1);
            if (fallbackFlags > 0) {
                CameraTracker.reportCameraRecoverOk(cameraController.isUsingCamera2());
            }
        } else if (what == 23) {
            int count = param.optInt("count");
            CameraTracker.reportCameraFrame(cameraController.isUsingCamera2(), count);

            // Camera2 帧数过少，降级到 Camera1
            if (cameraController.isUsingCamera2()
                    && cameraController.getStrategy() == 3
                    && count < 10) {
                Logger.info(TAG, "Frame count is too small, downgrade to Camera1");
                cameraStarted = false;
                int facing = cameraController.getFacing();
                int sizeLevel = cameraController.getSizeLevel();
                cameraController.release();
                cameraController = new CameraController(App.getInstance(), sizeLevel, 1);
                cameraController.setFacing(facing);
                cameraController.start();
            }
        } else if (what == 24) {
            // The same rebuild as for too few frames. Any other controller instead posts event 32,
            // which this subscription receives and turns into resetState.
            if (cameraController.isUsingCamera2()
                    && cameraController.getStrategy() == 3) {
                cameraStarted = false;
                int facing = cameraController.getFacing();
                int sizeLevel = cameraController.getSizeLevel();
                cameraController.release();
                cameraController = new CameraController(App.getInstance(), sizeLevel, 1);
                cameraController.setFacing(facing);
                cameraController.start();
            } else {
                RxBus.getInstance().post(new CameraEvent(32, null));
            }
        } else if (what == 31) {
            // With strategy 3, the failing API is marked in fallbackFlags and the next untried API
            // is chosen: Camera1 first, then Camera2 on API 21 or later. Example: if Camera2
            // fails, flags become 2, flag is 1 and Camera1 is built. If Camera1 then fails, flags
            // become 3, flag is 0 and the error path below runs.
            if (cameraController.getStrategy() == 3) {
                fallbackFlags |= cameraController.isUsingCamera2() ? 2 : 1;
                int flag = (fallbackFlags & 1) == 0 ? 1 :
                        AndroidVersion.isApi21OrLater() && ((fallbackFlags & 2) == 0) ? 2 : 0;
                if (flag > 0) {
                    Logger.info(TAG, "Camera strategy auto hit, " + (flag == 1 ?
                            "downgrade to Camera1" : "upgrade to Camera2"));
                    CameraTracker.reportCameraRecover(cameraController.isUsingCamera2());
                    cameraStarted = false;
                    int facing = cameraController.getFacing();
                    int sizeLevel = cameraController.getSizeLevel();
                    cameraController.release();
                    cameraController = new CameraController(App.getInstance(), sizeLevel, flag);
                    cameraController.setFacing(facing);
                    if (!cameraController.start()) {
                        CameraTracker.reportCameraRecoverFail(cameraController.isUsingCamera2());
                    }
                    // Returns early so no error is reported while the rebuilt controller is
                    // trying.
                    return;
                }
            }

            // Reached when no fallback is left or the strategy is not 3. It reports the error,
            // using others plus the error value for jtError 6 or 13, and posts event 32 to free
            // the preview.
            int code = param.optInt("jtError");
            int error = param.optInt("error");
            CameraTracker.reportCameraError(cameraController.isUsingCamera2(), (code == 6 || code == 13) ? "others" + error : String.valueOf(code));
            Logger.logUi("ZmfVideoFail:errorOccurred_" + cameraStarted + "_isJtCamera" + (cameraController.isUsingCamera2() ? 2 : 1), "ZmfVideoFail");
            RxBus.getInstance().post(new CameraEvent(32, null));
        } else if (what == 32) {
            // Frees the preview but keeps the holders' references and the event subscription, so a
            // later start can open it again.
            resetState();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Singleton
    ///////////////////////////////////////////////////////////////////////////

    private static class InstanceHolder {
        /**
         * Built lazily, on the first getInstance call, through the holder class.
         */
        private static final CallCameraManager INSTANCE = new CallCameraManager();
    }

    public static CallCameraManager getInstance() {
        return CallCameraManager.InstanceHolder.INSTANCE;
    }

    private CallCameraManager() {
    }
}
