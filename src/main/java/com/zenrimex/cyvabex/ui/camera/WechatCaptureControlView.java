/*
 * Camera control bar that hosts the capture button, acts as its CaptureListener and turns taps,
 * holds and drags into CallCameraManager calls. While attached it listens to a
 * DisplayRotationHelper and to CameraEvent messages on RxBus. Event codes switch idleState, and
 * updateVisibility then shows or hides the start and end images, the capture button and three view
 * groups that callers register. Flash state set from outside decides whether a tap waits before
 * the picture is taken. Rx subscriptions are stored under this view and disposed on detach.
 */
package com.zenrimex.cyvabex.ui.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.Lists;
import com.cyvabex.R;
import com.zenrimex.cyvabex.jtcamera.CameraEvent;
import com.zenrimex.cyvabex.jtcamera.DisplayRotationHelper;
import com.zenrimex.cyvabex.jtcamera.JtCameraUtils;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.json.JSONObject;

public class WechatCaptureControlView extends FrameLayout implements CaptureListener {

    @BindView(R.id.captureBtn)
    WechatCaptureButton mWechatCaptureButton;
    @BindView(R.id.ivStart)
    ImageView mIvStart;
    @BindView(R.id.ivEnd)
    ImageView mIvEnd;

    /**
     * Last known rotation in degrees, first set by onDisplayRotation and then updated by each
     * sensor change.
     */
    private DisplayRotationHelper orientationListener;
    private int orientation;

    /**
     * Caller-registered groups: recordViews are visible when idle, while idleViews and menuViews
     * are visible when not idle.
     */
    private List<View> recordViews = Lists.newArrayList();
    private List<View> idleViews = Lists.newArrayList();
    private List<View> menuViews = Lists.newArrayList();
    /**
     * True until a CameraEvent with code 41, 42 or 43 arrives; showIdle sets it back.
     */
    private boolean idleState = true;
    /**
     * Set through setMenuFlashOpen and read once per tap in onShortClick.
     */
    private boolean flashOpen;

    public WechatCaptureControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WechatCaptureControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.wechat_camera_control_view, this);
        // Binding has to happen before the button field is used on the next line.
        ButterKnife.bind(this, this);
        mWechatCaptureButton.setOnWechatCaptureButtonClickListener(this);

        orientationListener = new DisplayRotationHelper(context) {
            @Override
            public void onDisplayRotation(int rotation) {
                orientation = rotation;
            }

            @Override
            public void onSensorRotation(int rotation) {
                if (orientation == rotation) {
                    return;
                }
                // from and to are the animation's start and end angles, chosen so each quarter
                // turn goes the short way, e.g. 0 to 270 animates 0 to −90; pairs with no branch
                // leave both at 0.
                int from = 0;
                int to = 0;
                switch (orientation) {
                    case 0:
                        //现在竖屏 转向 rotation角度
                        if (rotation == 270) {
                            from = 0;
                            to = -90;
                        } else if (rotation == 90) {
                            from = 0;
                            to = 90;
                        }
                        break;
                    case 270:
                        //现在 270度 转向 rotation角度
                        if (rotation == 0) {
                            from = -90;
                            to = 0;
                        } else if (rotation == 180) {
                            from = -90;
                            to = -180;
                        } else {
                            from = -90;
                            to = 0;
                        }
                        break;
                    case 90:
                        //现在 90度 转向 rotation角度
                        if (rotation == 0) {
                            from = 90;
                            to = 0;
                        } else if (rotation == 180) {
                            from = 90;
                            to = 180;
                        } else {
                            from = 90;
                            to = 0;
                        }
                        break;
                    case 180:
                        //现在 180度 转向 rotation角度
                        if (rotation == 270) {
                            from = -180;
                            to = -90;
                        } else if (rotation == 90) {
                            from = -180;
                            to = -270;
                        } else {
                            from = -180;
                            to = 0;
                        }
                        break;
                }
                // orientation is updated before the equality check, so an unmapped change such as
                // 0 to 180 gives from = to = 0, animates nothing and still records 180.
                orientation = rotation;
                if (from == to) {
                    return;
                }

                List<View> animatorViews = Lists.newArrayList(new View[]{});
                ObjectAnimator[] animators = new ObjectAnimator[animatorViews.size()];
                for (int i = 0; i < animatorViews.size(); ++i) {
                    animators[i] = ObjectAnimator.ofFloat(animatorViews.get(i), "rotation", from, to);
                }
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setDuration(500);
                animatorSet.start();
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening starts here and stops on detach, so rotations and bus events only reach the
        // view while it is attached.
        orientationListener.start(ViewCompat.getDisplay(this));
        // Bus events are moved to the main thread because onCaptureState changes view visibility.
        RxDisposables.addDisposable(this,
                RxBus.getInstance().observeType(CameraEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(this::onCaptureEvent)
                        .subscribe());
    }

    private void onCaptureEvent(CameraEvent event) throws Exception {
        onCaptureState(event.getCode(), event.getPayload());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        orientationListener.stop();
        // Disposes the bus subscription and any shot from onShortClick that is still pending.
        RxDisposables.disposeAll(this);
    }

    @Override
    public void onShortClick() {
        // The flash state is read at the moment of the tap, and takePicture runs when flashDelay
        // emits, so with flash on the picture waits about 400 ms.
        RxDisposables.addDisposable(this,
                Observable.just(isFlashOpen())
                        .flatMap(this::flashDelay)
                        .doOnNext(this::takePicture)
                        .subscribe());
    }

    private ObservableSource<Long> flashDelay(Boolean open) throws Exception {
        // Without flash a single value is emitted at once, so the picture is taken immediately.
        if (!open) {
            return Observable.just(1L);
        }
        // When JtCameraUtils reports mode 2 as supported, a plain 400 ms countdown runs; otherwise
        // the screen-dimming countdown is used.
        if (JtCameraUtils.isFlashModeSupported(2)) {
            return JtCameraUtils.countdown(400L);
        }
        // The cast requires this view's context to be an Activity, or it throws
        // ClassCastException.
        return JtCameraUtils.dimScreenCountdown((Activity) getContext(), 400L);
    }

    private void takePicture(Long ignore) throws Exception {
        CallCameraManager.getInstance().takePicture(getContext());
    }

    @Override
    public boolean canRecord() {
        // The result decides whether the button enters recording; false leaves it in its click
        // state.
        return CallCameraManager.getInstance().startRecording(getContext());
    }

    @Override
    public void onRecordEnd(long duration, boolean isCancel) {
        // A hold shorter than one second becomes a photo: the recording is stopped with the cancel
        // flag and a picture is taken. For example, 700 ms takes a picture, while 1500 ms stops
        // with isCancel as given.
        if (duration < 1000) {
            CallCameraManager.getInstance().stopRecording(true);
            CallCameraManager.getInstance().takePicture(getContext());
        } else {
            CallCameraManager.getInstance().stopRecording(isCancel);
        }
        // Zoom from dragging is reset to 0 after every recording.
        CallCameraManager.getInstance().setZoom(0.0F);
    }

    @Override
    public void onZoom(float value) {
        if (!CallCameraManager.getInstance().isZoomSupported()) {
            return;
        }
        // Each 75 px dragged above the button adds 0.1 zoom, capped at a third of the maximum:
        // value 300 gives 0.4, and with maxZoom 0.9 the cap gives 0.3.
        float v = Math.min(value / 75 * 0.1f, CallCameraManager.getInstance().getMaxZoom() / 3.0F);
        CallCameraManager.getInstance().setZoom(v);
    }

    public ImageView getStartImageView() {
        return mIvStart;
    }

    public ImageView getEndImageView() {
        return mIvEnd;
    }

    public void addRecordViews(View... views) {
        for (View v : views) {
            // Duplicates are ignored, and a newly added view immediately gets the visibility that
            // matches the current idleState.
            if (!recordViews.contains(v)) {
                recordViews.add(v);
                v.setVisibility(idleState ? VISIBLE : GONE);
            }
        }
    }

    public void addIdleViews(View... views) {
        for (View v : views) {
            if (!idleViews.contains(v)) {
                idleViews.add(v);
                v.setVisibility(idleState ? GONE : VISIBLE);
            }
        }
    }

    public void addMenuViews(View... views) {
        for (View v : views) {
            if (!menuViews.contains(v)) {
                menuViews.add(v);
                v.setVisibility(idleState ? GONE : VISIBLE);
            }
        }
    }

    private void updateVisibility(boolean recording, boolean menu) {
        // The start image is only shown or hidden when it has a drawable, so an empty image keeps
        // its visibility.
        if (mIvStart.getDrawable() != null) {
            mIvStart.setVisibility(idleState ? VISIBLE : GONE);
        }
        mIvEnd.setVisibility(idleState ? VISIBLE : GONE);
        for (View v : recordViews) {
            v.setVisibility(idleState ? VISIBLE : GONE);
        }
        // While recording, only the images and record views change; the capture button and the
        // idle and menu groups keep their visibility.
        if (recording) {
            return;
        }
        mWechatCaptureButton.setVisibility(idleState ? VISIBLE : GONE);
        // menu chooses which of the two groups is toggled; the other group is left as it is.
        if (menu) {
            for (View v : menuViews) {
                v.setVisibility(idleState ? GONE : VISIBLE);
            }
        } else {
            for (View v : idleViews) {
                v.setVisibility(idleState ? GONE : VISIBLE);
            }
        }
    }

    public void showIdle() {
        // Passes menu=false, so only idleViews are hidden again, and menu views shown by code 42
        // keep their visibility.
        idleState = true;
        updateVisibility(false, false);
    }

    // codes of the camera events posted on the bus
    private void onCaptureState(int code, JSONObject msg) {
        // Code 41 hides only the images and record views, 42 also hides the button and shows menu
        // views, and 43 hides the button and shows idle views; other codes change nothing.
        switch (code) {
            case 41:
                idleState = false;
                updateVisibility(true, true);
                break;
            case 42:
                idleState = false;
                updateVisibility(false, true);
                break;
            case 43:
                idleState = false;
                updateVisibility(false, false);
                break;
        }
    }

    public boolean isFlashOpen() {
        return flashOpen;
    }

    public void setMenuFlashOpen(boolean open) {
        flashOpen = open;
    }

    public void setClickEnabled(boolean clickEnabled) {
        // Forwarded to the button, which reads it at the next press.
        mWechatCaptureButton.setClickEnabled(clickEnabled);
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        mWechatCaptureButton.setLongClickEnabled(longClickEnabled);
    }
}
