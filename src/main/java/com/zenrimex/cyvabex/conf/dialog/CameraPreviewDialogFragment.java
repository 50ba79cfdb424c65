/*
 * Shows a camera preview dialog, sized from its launch arguments and the fold posture of the
 * device. onActivityCreated reads the arguments and computes maxVideoWidth and bottomMargin for
 * updateLayout. When an icon position is given, it also places the window and its pointer triangle
 * near that icon. It subscribes to button clicks and camera events until the view is destroyed.
 * onStart starts the camera and onStop releases it, while posture callbacks flip isHalfOpened and
 * redo the layout. The open-camera button sends the current facing once through resultSubject and
 * closes the dialog.
 */
package com.zenrimex.cyvabex.conf.dialog;

import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.cyvabex.ui.UiUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.window.DeviceState;
import androidx.window.ExtensionWindowBackend;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.jtcamera.CameraEvent;
import com.zenrimex.cyvabex.jtcamera.JtCameraUtils;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils;
import com.zenrimex.cyvabex.utils.DisplayUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.utils.ViewUtils2;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.WindowInsetsHelper;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.R;
import com.cyvabex.ui.DisplayNames;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class CameraPreviewDialogFragment extends BaseDialogFragment implements Consumer {
    /**
     * Argument keys read in onActivityCreated. A missing int reads as 0, and a missing array reads
     * as null.
     */
    private static final String EXTRA_QUALITY = "extra_quality";
    private static final String EXTRA_CAM_ID = "extra_cam_id";
    private static final String EXTRA_ICON_VIEW_LOC = "extra_icon_view_loc";
    private static final String EXTRA_ICON_VIEW_SIZE = "extra_icon_view_size";
    private static final String EXTRA_IS_HALF = "extra_is_half";
    private static final String EXTRA_HALF_SCREEN_HEIGHT = "extra_half_screen_height";

    @BindView(R.id.camera_preview_title)
    TextView mTitle;
    @BindView(R.id.open_camera)
    TextView mOpenCamera;
    @BindView(R.id.camera_preview_close)
    ImageView mClose;
    @BindView(R.id.camera_switch)
    ImageView mCameraSwitch;
    @BindView(R.id.zmf_video_view)
    MtcZmfVideoView mMtcZmfVideoView;
    @BindView(R.id.video_container)
    ViewGroup mVideoContainer;
    @BindView(R.id.triangle)
    ImageView mTriangle;

    private int quality;
    private int cameraId;
    private int[] iconViewLocation;
    private int[] iconViewSize;
    /**
     * Both values are computed once in onActivityCreated, and updateLayout applies them only while
     * the device is half-opened.
     */
    private int bottomMargin;
    private int maxVideoWidth;
    private boolean isHalfOpened;
    /**
     * Supplied by the caller through setResultSubject. It receives at most one facing value and
     * then completes. While it is null, no result is sent.
     */
    private io.reactivex.subjects.PublishSubject<Integer> resultSubject;
    /**
     * Runs posture callbacks by posting them to DisplayNames.handler, so updateLayout runs on that
     * handler's thread rather than the backend's.
     */
    private Executor mainExecutor = CameraPreviewDialogFragment::runOnMainThread;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_camera_preview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowInsetsHelper.getInstance().attach(requireActivity());

        mMtcZmfVideoView.setRenderSource("JusCamera@", 0, -2);

        Bundle args = requireArguments();
        quality = args.getInt(EXTRA_QUALITY);
        cameraId = args.getInt(EXTRA_CAM_ID);
        iconViewLocation = args.getIntArray(EXTRA_ICON_VIEW_LOC);
        iconViewSize = args.getIntArray(EXTRA_ICON_VIEW_SIZE);
        isHalfOpened = args.getBoolean(EXTRA_IS_HALF);
        int halfHeight = args.getInt(EXTRA_HALF_SCREEN_HEIGHT);

        int titleHeight = DisplayUtils.getTitleHeight(getActivity());

        // Vertical space left for the video: halfHeight minus the title height minus a fixed
        // allowance of 136 dp on tablets or 82 dp otherwise. For example, 1000 - 100 - 164 (82 dp
        // at density 2) gives 736. The same value becomes the width cap in maxVideoWidth.
        int height = halfHeight
                - titleHeight
                - DensityUtils.dpToPx(requireContext(), UiUtils.isTablet(requireContext()) ? 60 + 66 + 10 : 60 + 12 + 10);

        maxVideoWidth = height;

        DisplayMetrics displayMetrics = UiUtils.getDisplayMetrics(requireContext());
        if (isIconLocationMissing()) {
            // 没有图标的位置，则大摇视频区域局中显示。
            int center = (displayMetrics.heightPixels - WindowInsetsHelper.getInstance().getInset() + titleHeight) / 2;
            // Example: heightPixels 2000, inset 100 and title 100 give center 1000. With
            // halfHeight 1000 the correction is 0, so bottomMargin equals height.
            bottomMargin = height - (halfHeight - center) * 2;
        } else {
            // With an icon, the margin is the icon's top y minus halfHeight minus 87 dp. For
            // example, 1600 - 1000 - 174 (at density 2) gives 426.
            bottomMargin = iconViewLocation[1]
                    - halfHeight
                    - DensityUtils.dpToPx(getContext(), 87.0F);
        }

        mTitle.setText(R.string.camera_preview_title);
        ViewUtils.applyStyle(mOpenCamera);
        ViewUtils.tint(mClose, ContextCompat.getColor(requireContext(), R.color.camera_preview_close_color));

        // throttleFirst keeps only the first tap in each 500 ms window. doOnSubscribe sets the
        // switch's visibility once, when the subscription starts. bindUntilEvent ends the stream
        // at DESTROY_VIEW.
        com.jakewharton.rxbinding2.view.RxView.clicks(mCameraSwitch)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext(o -> onCameraSwitchClicked(o))
                .doOnSubscribe(disposable -> updateCameraSwitch(disposable))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
        com.jakewharton.rxbinding2.view.RxView.clicks(mOpenCamera)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext(o -> onOpenCameraClicked(o))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();

        if (isIconLocationMissing()) {
            mTriangle.setVisibility(View.GONE);
        } else {
            mTriangle.setVisibility(View.VISIBLE);
            // The window is pinned to the bottom, so lp.y is measured up from the bottom edge. For
            // example, heightPixels 2000, icon y 1600, inset 100 and 8 dp = 16 give y = 316.
            // Dimming is turned off so the screen behind stays undimmed.
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.CameraPreviewAnimation);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = displayMetrics.heightPixels - iconViewLocation[1] - WindowInsetsHelper.getInstance().getInset() + DensityUtils.dpToPx(getContext(), 8.0F);
            window.setAttributes(lp);
            // The triangle's screen x is known only after layout. The listener removes itself so
            // this runs once. The margin moves the triangle from its current x to the icon's
            // centre, less half its own width. For example, icon x 500, icon width 100, triangle x
            // 40 and triangle width 30 give 495. In RTL the offset is mirrored.
            mTriangle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewUtils.removeLayoutListener(mTriangle, this);
                    int[] triangleVec = {0, 0};
                    mTriangle.getLocationOnScreen(triangleVec);
                    int margin = iconViewLocation[0]
                            - triangleVec[0]
                            + iconViewSize[0] / 2 - mTriangle.getWidth() / 2;
                    if (UiUtils.isRtl(mTriangle.getContext())) {
                        margin = triangleVec[0] - iconViewLocation[0] - iconViewSize[0] / 2
                                + mTriangle.getWidth() / 2;
                    }
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTriangle.getLayoutParams();
                    layoutParams.leftMargin = margin;
                    // leftMargin covers older APIs, and the start margin lets the same value
                    // follow layout direction.
                    if (AndroidVersion.isApi17OrLater()) {
                        layoutParams.setMarginStart(margin);
                    }
                    mTriangle.setLayoutParams(layoutParams);
                }
            });
        }

        // Posted so the container has been measured, because updateLayout compares its current
        // height with maxVideoWidth.
        mVideoContainer.post(() -> updateLayout());

        // Camera events are handled on the main thread, because the handler changes view
        // visibility.
        RxBus.getInstance().observeType(CameraEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(event -> onCameraEvent(event))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    /**
     * The switch is shown only when both camera ids 0 and 1 exist.
     */
    private void updateCameraSwitch(io.reactivex.disposables.Disposable disposable) throws Exception {
        mCameraSwitch.setVisibility(JtCameraUtils.hasCamera(1)
                && JtCameraUtils.hasCamera(0)
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Switching goes through the shared CallCameraManager, and the preview shows whatever camera
     * it feeds.
     */
    private static void onCameraSwitchClicked(Object o) throws Exception {
        CallCameraManager.getInstance().switchCamera();
    }

    /**
     * The result is sent before dismissing, so the caller gets the facing chosen at the moment of
     * the tap.
     */
    private void onOpenCameraClicked(Object o) throws Exception {
        emitResult(CallCameraManager.getInstance().getFacing());
        dismiss();
    }

    /**
     * The preview view, hidden in onStop, becomes visible again only when an event with code 22
     * arrives.
     */
    private void onCameraEvent(CameraEvent event) throws Exception {
        if (event.getCode() == 22) {
            mMtcZmfVideoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return "cameraPreview";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with release in onStop, so the camera is held only while the dialog is started.
        CallCameraManager.getInstance().start(requireContext(), cameraId, quality, 1);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view is hidden before the camera is released and stays hidden until the next code-22
        // event.
        mMtcZmfVideoView.setVisibility(View.GONE);
        CallCameraManager.getInstance().release(cameraId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is guarded by the same check as unregistration in onDestroyView, so the two
        // calls always match.
        if (DeviceUtils.supportsWindowExtensions()) {
            ExtensionWindowBackend.getInstance(requireContext())
                    .registerDeviceStateChangeCallback(mainExecutor, this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DeviceUtils.supportsWindowExtensions()) {
            ExtensionWindowBackend.getInstance(requireContext())
                    .unregisterDeviceStateChangeCallback(this);
        }
    }

    /**
     * The Consumer is used raw, so the cast assumes the backend always passes a DeviceState.
     */
    @Override
    public void accept(Object o) {
        onDeviceStateChanged((DeviceState) o);
    }

    /**
     * Every posture other than half-opened counts as flat, which restores full width and a zero
     * margin.
     */
    public void onDeviceStateChanged(DeviceState newDeviceState) {
        isHalfOpened = newDeviceState.getPosture() == DeviceState.POSTURE_HALF_OPENED;
        updateLayout();
    }

    public io.reactivex.subjects.PublishSubject<Integer> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(io.reactivex.subjects.PublishSubject<Integer> resultSubject) {
        this.resultSubject = resultSubject;
    }

    /**
     * onComplete follows the first value, so at most one result is delivered. A second emission on
     * the completed subject is ignored.
     */
    private void emitResult(Integer integer) {
        if (resultSubject != null) {
            resultSubject.onNext(integer);
            resultSubject.onComplete();
        }
    }

    /**
     * If either array is missing, the dialog is centred and has no triangle.
     */
    private boolean isIconLocationMissing() {
        return iconViewLocation == null || iconViewSize == null;
    }

    /**
     * While half-opened, the width is set to maxVideoWidth only if the container is currently
     * taller than that value; otherwise the width is left unchanged. The bottom margin always
     * becomes bottomMargin. Flat resets both.
     */
    private void updateLayout() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoContainer.getLayoutParams();
        if (isHalfOpened) {
            if (mVideoContainer.getHeight() > maxVideoWidth)
                layoutParams.width = maxVideoWidth;

            layoutParams.bottomMargin = bottomMargin;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.bottomMargin = 0;
        }
        mVideoContainer.setLayoutParams(layoutParams);
    }

    private static void runOnMainThread(Runnable runnable) {
        DisplayNames.handler.post(runnable);
    }

    /**
     * Closing this way sends nothing, so resultSubject neither receives a value nor completes.
     */
    @OnClick(R.id.camera_preview_close)
    void onClose() {
        dismiss();
    }
}
