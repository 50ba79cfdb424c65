/*
 * Lays out two video views for a call: a small floating window drawn on top and a full-size view
 * behind it, which show the peer and local streams or the reverse depending on whether callState
 * reports the local video as primary. Call and game state arrive only through the CallState and
 * GameProvider callbacks given to setCallSources. onCallStarted binds render sources and
 * visibility, frame-size changes re-run the small window's layout, and refreshVideoViews moves the
 * views into a running game's layer or back to the root view. A pause hint, a top-margin animation
 * and a rotated, scaled snapshot are also handled.
 */
package com.zenrimex.cyvabex.call.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.ProGuardImpl;
import com.zenrimex.cyvabex.call.game.GameLayerView;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.manager.DeviceInfo;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;
import com.cyvabex.ui.BitmapLoader;
import com.cyvabex.ui.LayoutHelper;
import com.cyvabex.ui.UiUtils;

import java.io.File;

/**
 * 通话界面视频显示控制。
 *
 * <p>管理本地与对端两个 {@link MtcZmfVideoView} 的布局、旋转、缩放、镜像及主/辅互换，
 * 以及小窗上边距动画、视频暂停提示与截图。</p>
 * <p>通过两个回调接口 {@link GameProvider} 与 {@link CallState} 获取通话状态。</p>
 */
public class CallVideoManager implements LayoutHelper.DragTouchListener.OrientationSource {

    private static final String TAG = "CallVideoManager";

    /**
     * Null until setCallSources; a non-null game changes the scale mode, the frame-driven layout
     * and where refreshVideoViews places the views.
     */
    private GameProvider gameProvider;

    /**
     * Null until setCallSources; the state queries check it first, and isSwapped treats null as
     * not swapped.
     */
    private CallState callState;

    // 视频显示缩放类型
    private static final int videoScaleType = PlatformUtils.getNoOrientation();
    private static final int localScaleType = PlatformUtils.getZeroOrientation();
    private static final int defaultScaleType = PlatformUtils.getTvOrientation();

    // 视频方向
    private static final int videoRotation = PlatformUtils.getLandscapeOrientation();

    private Context context;
    private MtcZmfVideoView primaryView; // 小屏，对端
    private MtcZmfVideoView secondaryView; // 大屏，我方

    /**
     * Last value accepted by setRemoteVideoMuted; swapVideoViews reapplies it to whichever view
     * now shows the peer.
     */
    private boolean remoteVideoMuted = false;

    // 视频暂停占位view
    private boolean pauseHintShown;
    /**
     * The icon is used when the peer is in the small window and the text when the peer fills the
     * large view; the background goes with either, and all three are built once in the
     * constructor.
     */
    private ImageView pauseHintIcon;
    private TextView pauseHintText;
    private View pauseHintBackground;

    /**
     * Kept so that a new animateSmallVideoTop call or cancelTopMarginAnimation can stop a running
     * animation before another starts.
     */
    private ObjectAnimator topMarginAnimator;

    /**
     * @param clickListener 小窗的单击监听。
     */
    public CallVideoManager(Context context, ViewGroup rootView, View.OnClickListener clickListener) {
        this.context = context;

        // 初始化视频显示布局
        primaryView = new MtcZmfVideoView(context);
        secondaryView = new MtcZmfVideoView(context);
        // primaryView is appended at the end and secondaryView is then inserted at index 0, so the
        // small window is drawn above the large view.
        addViewToGroup(primaryView, rootView, false, -1);
        addViewToGroup(secondaryView, rootView, true, -1);
        primaryView.setZOrderMediaOverlay(true); // 浮动小窗需要置顶显示
        primaryView.setOnTouchListener(new LayoutHelper.DragTouchListener(context, this, 0));
        primaryView.setOnClickListener(clickListener);
        // Each new frame size reported by the small window can resize it through
        // onVideoSizeChanged.
        primaryView.setFrameListener(this::onVideoSizeChanged);

        // 初始隐藏
        primaryView.setVisibility(View.GONE);
        secondaryView.setVisibility(View.GONE);

        initPauseHintViews(context);
    }

    /**
     * Ignores the reported size and angle; it re-runs updateVideoLayout only when not swapped and
     * no game is shown, where a game counts as shown only if it exists and audio is not muted.
     */
    private void onVideoSizeChanged(int w, int h, int angle) {
        boolean isShowingGame = gameProvider != null && gameProvider.getGame() != null && !isAudioMuted();
        if (!isSwapped() && !isShowingGame) updateVideoLayout();
    }

    /**
     * Reports the compact-screen check to the drag listener attached in the constructor;
     * getScaleMode reuses it.
     */
    @Override
    public boolean isLandscape() {
        return ViewUtils.isCompactScreen(context);
    }

    /**
     * 更新视频尺寸布局。
     */
    public void updateVideoLayout() {
        if (callState == null) return;

        // Skips layout while the stream feeding the small window has no usable video: the local
        // video when swapped, the peer video otherwise.
        if (callState.isVideoPrimary()) {
            // 我方是主屏，只有开了视频时更新
            if (!callState.isMyVideoVisible()) {
                return;
            }
        } else {
            // 对方为主屏，对方视频可用时才更新
            if (!callState.isPeerVideoReady()) {
                return;
            }
        }

        // When swapped the rect is rotated unless audio is muted; otherwise it is rotated when the
        // small window's rotation angle is 0 or 180, and shouldRotatePeer can still force it. For
        // example, a peer frame at angle 90 with shouldRotatePeer false leaves rotate false.
        boolean rotate = callState.isVideoPrimary()
                ? !isAudioMuted()
                : primaryView.getRotationAngle() == 0 || primaryView.getRotationAngle() == 180;
        int[] videoSize = callState.getVideoSize();
        int w = videoSize[0];
        int h = videoSize[1];
        boolean shouldRotatePeer = shouldRotatePeer(w, h);
        if (shouldRotatePeer) rotate = true;
        DisplayMetrics displayMetrics = getDisplayMetrics();
        if (displayMetrics == null) return;
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        ST_MTC_RECT rect = LayoutHelper.createVideoRect(context, w, h, screenWidth, screenHeight, rotate);
        // Only a size change rewrites the layout rect; with equal width and height just
        // placeBelowStatusBar runs.
        if (!(primaryView.getWidth() == rect.getIWidth() && primaryView.getHeight() == rect.getIHeight())) {
            LayoutHelper.setLayoutRect(primaryView, rect);
        } else {
            LayoutHelper.placeBelowStatusBar(primaryView);
        }
    }

    /**
     * Returns null when no window service is available, and updateVideoLayout then skips layout.
     */
    private DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            return dm;
        }
        return null;
    }

    /**
     * 按通话状态更新两路视频的可见性。
     */
    public void updateVideoVisibility() {
        // Visibility goes through getMyView and getPeerView, so it follows the current swap state;
        // layout is refreshed only when the small window ended up visible.
        if (callState == null || !callState.isMainVideoActive()) return;
        boolean myVideoReady = callState.isMyVideoVisible();
        boolean peerVideoReady = callState.isPeerVideoVisible();
        getMyView().setVisibility(myVideoReady ? View.VISIBLE : View.GONE);
        getPeerView().setVisibility(peerVideoReady ? View.VISIBLE : View.GONE);
        if (primaryView.getVisibility() == View.VISIBLE) {
            // 动态调整视频尺寸
            updateVideoLayout();
        }
    }

    /**
     * Applies the current swap state rather than toggling it: when swapped the small window
     * renders the local video and the large view the peer, otherwise the reverse. The local view
     * always gets localScaleType and videoRotation and is unpaused, while the peer view stays
     * paused if remoteVideoMuted is set.
     */
    private void swapVideoViews() {
        final MtcZmfVideoView primary;
        final MtcZmfVideoView secondary;
        boolean swapped = isSwapped();
        if (swapped) {
            primary = primaryView;
            secondary = secondaryView;
        } else {
            primary = secondaryView;
            secondary = primaryView;
        }
        primary.setRenderSource(getMyVideoId(), localScaleType, videoRotation);
        secondary.setRenderSource(getPeerVideoId(), getScaleMode(), videoScaleType);
        primary.setPaused(false);
        primary.setScaleMode(0);
        if (remoteVideoMuted) {
            secondary.setPaused(true);
            secondary.setScaleMode(0);
        } else {
            secondary.setPaused(false);
            secondary.setScaleMode(0);
        }
        updateVideoLayout();

        // A showing pause hint follows the peer: the variant used by the old layout is removed
        // from the view that now shows local video, and the background plus the variant for the
        // new layout are added to the view that now shows the peer.
        if (pauseHintShown) {
            primary.removeView(swapped ? pauseHintIcon : pauseHintText);
            secondary.addView(ViewUtils.removeFromParent(pauseHintBackground));
            secondary.addView(ViewUtils.removeFromParent(swapped ? pauseHintText : pauseHintIcon));
        }
    }

    /**
     * Does nothing unless video has started and a game exists. With a running game on a compact
     * screen the small window loses touch and the visible streams move into the game's surface
     * views; otherwise touch is re-enabled and both streams return to rootView. replaceInRootView
     * controls only re-parenting, while render source and rotation are reapplied either way.
     */
    public void refreshVideoViews(Context context, ViewGroup rootView, boolean replaceInRootView) {
        GameLayerView game = gameProvider != null ? gameProvider.getGame() : null;
        if (callState == null || !callState.isVideoStarted() || game == null) return;
        if (game.isGameRunning() && ViewUtils.isCompactScreen(context)) {
            // 视频放到小游戏layer里显示并禁用触屏
            if (primaryView != null) primaryView.setEnabled(false);
            if (getPeerView() != null && callState.isPeerVideoVisible()) {
                getPeerView().setRenderSource(getPeerVideoId(), getScaleMode(), videoScaleType);
                if (replaceInRootView) {
                    addViewToGroup(getPeerView(), game.getPeerSurfaceView(), false, -1);
                }
            }

            if (getMyView() != null && callState.isMyVideoVisible()) {
                if (replaceInRootView) {
                    addViewToGroup(getMyView(), game.getMySurfaceView(), false, -1);
                }
                getMyView().setRotate(videoRotation);
            }
        } else {
            if (primaryView != null) primaryView.setEnabled(true);
            // In either order the view added with primary true goes to index 0, so the large view
            // ends up behind the small window.
            if (isSwapped()) {
                layoutLocalVideo(replaceInRootView, rootView);
                layoutPeerVideo(replaceInRootView, rootView);
            } else {
                layoutPeerVideo(replaceInRootView, rootView);
                layoutLocalVideo(replaceInRootView, rootView);
            }
            updateVideoLayout();
        }
    }

    /**
     * 小窗上边距小于给定位置加 12dp 时，以动画移到该处。
     */
    public void animateSmallVideoTop(int taskBarTopY) {
        // Skipped when a game exists on a compact screen. Example: taskBarTopY 100 plus 12dp,
        // which is 36 px at density 3, gives a target of 136; a top margin of 80 animates to 136
        // over 500 ms, while 150 stays put.
        if (gameProvider != null && gameProvider.getGame() != null && ViewUtils.isCompactScreen(context)) return;
        int extra = DensityUtils.dpToPx(context, 12);
        int destMargin = taskBarTopY + extra;
        // Cancelled before the comparison, so a call that finds the window already low enough
        // still stops an earlier animation.
        cancelTopMarginAnimation();
        RelativeLayout.LayoutParams oldLp = (RelativeLayout.LayoutParams) primaryView.getLayoutParams();
        boolean b = oldLp.topMargin < destMargin;
        if (b) {
            // With a single value, ObjectAnimator reads the start through getTopMargin on the
            // wrapper and writes each frame through setTopMargin.
            topMarginAnimator = ObjectAnimator.ofInt(new SmallVideoWrapper(primaryView), "topMargin", destMargin).setDuration(500);
            topMarginAnimator.start();
        }
    }

    public void cancelTopMarginAnimation() {
        if (topMarginAnimator != null) {
            topMarginAnimator.cancel();
            topMarginAnimator = null;
        }
    }

    /**
     * Current device rotation, used by captureScreenshot in place of the caller's callMode.
     */
    private int getCallMode() {
        return DeviceInfo.getInstance().getRotation();
    }

    private boolean isAudioMuted() {
        return DeviceInfo.getInstance().isAudioMuted();
    }

    private void layoutLocalVideo(boolean replaceInRootView, ViewGroup rootView) {
        if (getMyView() == null || callState == null || !callState.isMyVideoVisible()) return;
        if (replaceInRootView) {
            // When not swapped the local video fills the large view, so it is inserted at index 0
            // behind the small window.
            addViewToGroup(getMyView(), rootView, !isSwapped(), -1);
        }
        getMyView().setRotate(videoRotation);
    }

    private void layoutPeerVideo(boolean replaceInRootView, ViewGroup rootView) {
        // Unlike layoutLocalVideo this does not check callState for null; refreshVideoViews checks
        // it before calling.
        if (getPeerView() == null || !callState.isPeerVideoVisible()) return;
        getPeerView().setRenderSource(getPeerVideoId(), getScaleMode(), videoScaleType);
        if (replaceInRootView) {
            addViewToGroup(getPeerView(), rootView, isSwapped(), -1);
        }
    }

    /**
     * The local video is in the small window only when swapped; getPeerView returns the other
     * view, so the two never return the same one.
     */
    private MtcZmfVideoView getMyView() {
        return isSwapped() ? primaryView : secondaryView;
    }

    private MtcZmfVideoView getPeerView() {
        return isSwapped() ? secondaryView : primaryView;
    }

    private boolean isCameraFront() {
        return CallCameraManager.getInstance().getFacing() == 1;
    }

    public void hideVideoViews() {
        primaryView.setVisibility(View.GONE);
        secondaryView.setVisibility(View.GONE);
    }

    /**
     * 视频静音控制。
     */
    public void setVideoMuted(boolean muted) {
        // The muted flag reaches applyVideoMute only when not swapped; otherwise false is passed.
        applyVideoMute(muted && !isSwapped());
    }

    private void applyVideoMute(boolean muted) {
        // The mirror flag is set only on the large view, and only while video has started, the
        // local video is not primary and isCameraFront holds.
        if (callState == null || !callState.isVideoStarted() || callState.isVideoPrimary() || !isCameraFront()) {
            return;
        }
        secondaryView.setLocalMirror(muted);
    }

    /**
     * Returns null when video has not started, the snapshot fails or leaves an empty file, the
     * decoded image has no size, or bitmap creation throws.
     */
    public Bitmap captureScreenshot(boolean disableMirror, int callMode, int size) {
        if (callState == null || !callState.isVideoStarted()) return null;

        // A fixed path is reused by every call.
        String path = UiUtils.getFileDir(context) + File.separator + "shootScreen.png";
        boolean bRes = callState.takeSnapshot(path);

        File file = new File(path);
        boolean bFileExist = file.exists() && file.length() > 0;
        Bitmap bmp = null;
        if (bRes && bFileExist) {
            Bitmap src = BitmapLoader.decodeFile(context, path);
            Bitmap tmp = src.copy(Bitmap.Config.ARGB_8888, true);
            if (tmp.getWidth() > 0 && tmp.getHeight() > 0) {
                if (UiUtils.isLandscapeAllowed(context)) {
                    // When landscape is allowed the caller's callMode is replaced by the inverse
                    // of the device rotation: rotation 1 gives (4 - 1) % 4 = 3, and rotation 0
                    // gives 0.
                    callMode = (4 - getCallMode()) % 4;
                }
                Matrix matrix = UiUtils.createRotationMatrix(callMode, tmp.getWidth(), tmp.getHeight());
                boolean transpose = callMode == Surface.ROTATION_90 || callMode == Surface.ROTATION_270;
                // 重新绘制图片
                if (!isSwapped() && transpose && !disableMirror) {
                    // When not swapped and mirroring is allowed, a 90 or 270 turn gets an extra
                    // 180 degree turn about the image centre before scaling.
                    matrix.postRotate(180, tmp.getWidth() / 2, tmp.getHeight() / 2);
                }

                // The scale maps the side that becomes the output width to size: a 640x480 image
                // turned 90 degrees with size 240 divides by 480, giving 0.5. A negative x scale
                // then mirrors horizontally.
                int scaleDivisor = transpose ? tmp.getHeight() : tmp.getWidth();
                float scale = (float) size / scaleDivisor;
                if (!isSwapped() && !disableMirror) {
                    matrix.postScale(-scale, scale);
                } else {
                    matrix.postScale(scale, scale);
                }

                try {
                    bmp = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The copy goes to ImageLoader2's pool after use; the returned bitmap is a new one
            // built from it.
            ImageLoader2.putPooledBitmap(context, tmp);
        }
        return bmp;
    }

    /**
     * Replaces both callbacks; null is accepted and makes the dependent methods return early or
     * fall back to defaults.
     */
    public void setCallSources(CallState provider, GameProvider game) {
        if (callState != provider) {
            callState = provider;
        }
        if (gameProvider != game) {
            gameProvider = game;
        }
    }

    public void setRemoteVideoMuted(boolean muted) {
        // Returns early when the peer video id is empty, which includes while callState is null,
        // or when the state is unchanged.
        if (TextUtils.isEmpty(getPeerVideoId()) || remoteVideoMuted == muted) return;
        remoteVideoMuted = muted;
        final MtcZmfVideoView peer = getPeerView();
        peer.setPaused(muted);
        if (muted) {
            peer.setScaleMode(0);
        } else {
            peer.setScaleMode(0);
        }
    }

    public void onResume() {
        updatePeerSurface();
    }

    public void onCallStarted() {
        swapVideoViews();
        updateVideoVisibility();
    }

    /**
     * A started camera points the local view at a fixed camera source string rather than
     * getMyVideoId; the peer source is then reapplied in either case.
     */
    public void onCameraRestart() {
        if (CallCameraManager.getInstance().isStarted()) {
            getMyView().setRenderSource("JtCamera@", localScaleType, videoRotation);
        }

        updatePeerSurface();
    }

    private void updatePeerSurface() {
        String peerVideoId = getPeerVideoId();
        // Skipped while the peer id is empty, which includes the time before setCallSources.
        if (!TextUtils.isEmpty(peerVideoId)) {
            getPeerView().setRenderSource(peerVideoId, getScaleMode(), videoScaleType);
        }
    }

    /**
     * primary true inserts at index 0, beneath its siblings; otherwise screenIndex is used, and
     * -1, the only value passed here, appends at the end. The view is detached from any previous
     * parent first and gets match-parent RelativeLayout params.
     */
    private void addViewToGroup(View view, ViewGroup group, boolean primary, int screenIndex) {
        group.addView(ViewUtils.removeFromParent(view), primary ? 0 : screenIndex);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private String getMyVideoId() {
        return callState != null ? callState.getMyVideoUri() : "";
    }

    private String getPeerVideoId() {
        return callState != null ? callState.getPeerVideoUri() : "";
    }

    private boolean isSwapped() {
        return callState != null && callState.isVideoPrimary();
    }

    /**
     * 显示视频暂停提示。
     */
    public void showVideoPauseHint() {
        Logger.info(TAG, "showVideoPauseHint, isVideoPauseHintShown = " + pauseHintShown);
        // Repeat calls while shown add nothing, so the hint views are added only once.
        if (pauseHintShown) return;
        pauseHintShown = true;
        getPeerView().addView(ViewUtils.removeFromParent(pauseHintBackground));
        getPeerView().addView(ViewUtils.removeFromParent(isSwapped() ? pauseHintText : pauseHintIcon));
    }

    /**
     * 隐藏视频暂停提示。
     */
    public void hideVideoPauseHint() {
        Logger.info(TAG, "hideVideoPauseHint, isVideoPauseHintShown = " + pauseHintShown);
        // Has no early return: the flag is cleared and removal is tried on the current peer view,
        // where swapVideoViews keeps the hint while it is shown.
        pauseHintShown = false;
        getPeerView().removeView(pauseHintBackground);
        getPeerView().removeView(isSwapped() ? pauseHintText : pauseHintIcon);
    }

    private void initPauseHintViews(Context context) {
        pauseHintIcon = new ImageView(context);
        pauseHintText = new TextView(context);
        pauseHintBackground = new View(context);

        // The icon sits bottom-centred at 24dp with a 15dp bottom margin, the text is centred with
        // the same drawable at 24dp on its left, and the background fills its parent.
        int size = DensityUtils.dpToPx(context, 24);
        FrameLayout.LayoutParams lp;

        lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.bottomMargin = DensityUtils.dpToPx(context, 15);
        pauseHintIcon.setLayoutParams(lp);
        pauseHintIcon.setImageResource(R.drawable.ic_call_video_pause);
        pauseHintIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        pauseHintText.setLayoutParams(lp);
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_call_video_pause);
        drawable.setBounds(0, 0, size, size);
        pauseHintText.setCompoundDrawables(drawable, null, null, null);
        pauseHintText.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 4));
        pauseHintText.setGravity(Gravity.CENTER_VERTICAL);
        pauseHintText.setText(R.string.Video_paused);
        pauseHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        pauseHintText.setTextColor(context.getResources().getColor(R.color.call_error_hint_text_color));

        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pauseHintBackground.setLayoutParams(lp);
        pauseHintBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.call_video_pause_hint_background_color));
    }

    /**
     * 宽屏布局且我方在小窗时，按画面宽高判断是否需要旋转。
     */
    private boolean shouldRotatePeer(int w, int h) {
        // Because == binds tighter than &&, rotation is asked for only in a wide layout while
        // swapped, when "audio not muted" equals "frame wider than tall": 1280x720 with audio on
        // gives true, the same frame with audio muted gives false.
        return FocusUtils.isWideLayout(context) && isSwapped() && !isAudioMuted() == (w > h);
    }

    /**
     * Scale mode 0 is used while a game is running and isLandscape holds; otherwise
     * defaultScaleType.
     */
    private int getScaleMode() {
        GameLayerView game = gameProvider != null ? gameProvider.getGame() : null;
        if (game != null && game.isGameRunning() && isLandscape()) {
            return 0;
        } else {
            return defaultScaleType;
        }
    }

    /**
     * Gives ObjectAnimator a topMargin property over the small window's RelativeLayout params.
     */
    private static class SmallVideoWrapper extends ProGuardImpl {
        private View view;

        SmallVideoWrapper(View view) {
            this.view = view;
        }

        public void setTopMargin(int top) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // A non-zero bottom margin is shifted opposite to the top change so their sum stays
            // fixed: top 80 and bottom 500 moved to top 136 give bottom 444. A zero bottom margin
            // stays zero.
            if (lp.bottomMargin != 0) {
                lp.bottomMargin += lp.topMargin;
                lp.bottomMargin -= top;
            }
            lp.topMargin = top;
            view.setLayoutParams(lp);
        }

        public int getTopMargin() {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            return lp.topMargin;
        }
    }

    // 通话状态回调
    public interface CallState {
        boolean isVideoStarted();

        /**
         * True puts the local video in the small window; isSwapped and every view choice follow
         * it.
         */
        boolean isVideoPrimary();

        boolean isMainVideoActive();

        boolean isMyVideoVisible();

        boolean isPeerVideoVisible();

        boolean isPeerVideoReady();

        String getPeerVideoUri();

        String getMyVideoUri();

        /**
         * Read as width then height by updateVideoLayout, so it needs at least two elements.
         */
        int[] getVideoSize();

        boolean takeSnapshot(String path);
    }

    /**
     * getGame may return null for no game, and each caller here checks for that.
     */
    public interface GameProvider {
        GameLayerView getGame();
    }
}
