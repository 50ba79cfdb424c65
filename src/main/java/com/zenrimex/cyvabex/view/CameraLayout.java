/*
 * Hosts a live camera preview with two overlays: an ImageView for a captured picture and a looping
 * SurfaceVideoView for a recorded video. startCapture and stopCapture claim and free the camera
 * and audio input under cameraId. Captures arrive as CameraEvents from RxBus, subscribed only
 * while attached, and show the new file over the preview. clearMedia hides an overlay, deletes its
 * file and restores the preview, while picturePath and videoPath record what is currently shown.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.jtcamera.CameraEvent;
import com.zenrimex.cyvabex.manager.AudioInputManager;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.rx.BitmapTasks;
import com.zenrimex.cyvabex.rx.FileObservables;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.ui.camera.WechatCaptureControlView;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CameraLayout extends FrameLayout {

    @BindView(R.id.mtcZmfVideoView)
    MtcZmfVideoView mtcZmfVideoView;
    @BindView(R.id.ivPicture)
    ImageView ivPicture;
    @BindView(R.id.surfaceVideoView)
    SurfaceVideoView surfaceVideoView;

    /**
     * Taken from GlobalManager when the view is built; it keys this view's acquire and release
     * calls on AudioInputManager and CallCameraManager.
     */
    private final int cameraId = GlobalManager.getInstance().nextId();
    private int resolutionMode;
    private WechatCaptureControlView captureControl;
    private String picturePath;
    private String videoPath;

    public CameraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.view_camera_layout, this);
        ButterKnife.bind(this, this);

        DisplayMetrics dm = UiUtils.getDisplayMetrics(context);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        // Mode 1 needs API 24 or later and a longer screen side of at least 1280 px. For example,
        // 1920x1080 on API 26 gives 1, and 1280x720 on API 23 gives 0.
        if (AndroidVersion.isApi24OrLater() && Math.max(widthPixels, heightPixels) >= 1280) {
            resolutionMode = 1;
        } else {
            resolutionMode = 0;
        }

        mtcZmfVideoView.setRenderSource("JtCamera@", 0, PlatformUtils.getTvLandscapeOrientation());
        // A recorded video loops, and once its first frame renders, onVideoInfo hides the live
        // preview beneath it.
        surfaceVideoView.setOnPreparedListener(CameraLayout::loopVideo);
        surfaceVideoView.setOnInfoListener(this::onVideoInfo);
    }

    private static void loopVideo(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
    }

    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            mtcZmfVideoView.setVisibility(GONE);
        }
        // Returns false so the info event is not consumed.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subscription is registered under this view in RxDisposables so onDetachedFromWindow
        // can dispose it. Events are handled on the main thread and only while the view is
        // attached.
        RxDisposables.addDisposable(this, RxBus.getInstance()
                .observeType(CameraEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::handleCameraEvent)
                .subscribe());
    }

    private void handleCameraEvent(CameraEvent event) throws Exception {
        handleMediaMessage(event.getCode(), event.getPayload());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RxDisposables.disposeAll(this);
    }

    public void startCapture(int facing) {
        AudioInputManager.getInstance().acquire(cameraId);
        CallCameraManager.getInstance().start(getContext(), cameraId, resolutionMode, facing);
        // If a video was already set, it is played again; showVideo then releases the audio input
        // that was just acquired.
        if (!TextUtils.isEmpty(videoPath)) {
            showVideo(videoPath);
        }
    }

    public void stopCapture() {
        AudioInputManager.getInstance().release(cameraId);
        CallCameraManager.getInstance().release(cameraId);
    }

    public void pauseCapture() {
        CallCameraManager.getInstance().pauseCapture();
    }

    public boolean clearMedia() {
        // Short-circuit: when a picture is set, only the picture is cleared in this call, and the
        // video is checked only if there was no picture. Returns false, leaving the capture
        // control alone, when neither existed.
        if (!clearPicture() && !clearVideo()) return false;

        if (captureControl != null) {
            captureControl.showIdle();
        }
        return true;
    }

    public void setCaptureControl(WechatCaptureControlView captureControl) {
        this.captureControl = captureControl;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void showPicture(String path) {
        // A load error becomes an empty completion, so nothing is thrown. The bitmap is set and
        // shown, and after a 30 ms delay the preview is hidden on the main thread when the chain
        // completes.
        BitmapTasks.loadBitmap(getContext().getApplicationContext(), Uri.fromFile(new File(path)))
                .onErrorResumeNext(Observable.empty())
                .doOnNext(this::setPictureBitmap)
                .doOnNext(this::revealPicture)
                .delay(30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::hideVideo)
                .subscribe();
        // The path is stored at once, before the asynchronous load finishes, so getPicturePath and
        // clearPicture see it immediately.
        picturePath = path;
    }

    private void setPictureBitmap(Bitmap bitmap) throws Exception {
        ivPicture.setImageBitmap(bitmap);
    }

    private void revealPicture(Bitmap bitmap) throws Exception {
        ivPicture.setVisibility(VISIBLE);
    }

    /**
     * Hides the live camera preview, not surfaceVideoView.
     */
    private void hideVideo() throws Exception {
        mtcZmfVideoView.setVisibility(GONE);
    }

    private boolean clearPicture() {
        if (!TextUtils.isEmpty(picturePath)) {
            // The preview is made visible before the overlay is hidden, and the file is deleted in
            // the background.
            mtcZmfVideoView.setVisibility(VISIBLE);
            ivPicture.setImageBitmap(null);
            ivPicture.setVisibility(GONE);
            FileObservables.deleteFileAsync(picturePath);
            picturePath = null;
            return true;
        }
        return false;
    }

    private void showVideo(String path) {
        // Audio input is released while the recorded video plays and acquired again in clearVideo.
        AudioInputManager.getInstance().release(cameraId);

        surfaceVideoView.setVideoPath(path);
        surfaceVideoView.start();
        surfaceVideoView.setVisibility(VISIBLE);
        videoPath = path;
    }

    private boolean clearVideo() {
        if (!TextUtils.isEmpty(videoPath)) {
            mtcZmfVideoView.setVisibility(VISIBLE);
            surfaceVideoView.stopVideo();
            surfaceVideoView.setVisibility(GONE);
            AudioInputManager.getInstance().acquire(cameraId);
            FileObservables.deleteFileAsync(videoPath);
            videoPath = null;
            return true;
        }
        return false;
    }

    /**
     * Code 42 shows a video and code 43 a picture, both taken from the payload's file field;
     * optString gives an empty string when that field is missing. Other codes are ignored.
     */
    private void handleMediaMessage(int code, JSONObject json) {
        switch (code) {
            case 42:
                showVideo(json.optString("file"));
                break;
            case 43:
                showPicture(json.optString("file"));
                break;
            default:
                break;
        }
    }
}
