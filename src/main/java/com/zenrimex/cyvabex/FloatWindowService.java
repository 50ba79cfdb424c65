/*
 * Keeps a floating overlay window on screen during a call, driven by a started Android service.
 * Static setters store the call state, mode and chronometer base in static fields and pass them on
 * to the live view if there is one. The show, dismiss and stop helpers send intents that
 * onStartCommand turns into calls on the single FloatWindowView. That view adds an inflated layout
 * to the WindowManager as an overlay, lets the user drag it, and opens MinCallActivity on a short
 * tap. In a video call in state 7 it attaches a remote render surface, and it swaps the circle for
 * the video once notification 26 names that surface.
 */
package com.zenrimex.cyvabex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.base.BaseService;
import com.zenrimex.cyvabex.manager.VideoManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfObserver;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import org.json.JSONObject;

public class FloatWindowService extends BaseService {
    /**
     * Static so the static setters can reach the live view. It is null before onCreate and after
     * onDestroy, and the setters check for that.
     */
    private static FloatWindowView floatView;
    // 1 = voice call, 2 = video call
    private static int callMode = 1;
    /**
     * The last state given to setCallState. It is kept even while no view exists, so a later show
     * still applies it.
     */
    private static int callStatus;
    /**
     * The last non-zero base from setCallBase. Zero means none was set, and onStartCommand then
     * leaves the chronometer alone.
     */
    private static long callBase;

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application context, so the overlay does not depend on any activity.
        // onStartCommand uses floatView without a null check, so this must run first, which the
        // service lifecycle ensures.
        floatView = new FloatWindowView(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        if (floatView != null) {
            // Release dismisses the window, detaches the video and drops the context. Nulling the
            // field afterwards makes the static setters skip the view.
            floatView.release();
            floatView = null;
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class result is returned unchanged on every path.
        int result = super.onStartCommand(intent, flags, startId);

        // The system may deliver a null intent; in that case nothing is shown or hidden.
        if (intent == null) {
            return result;
        }

        if ("action_show".equals(intent.getAction())) {
            boolean dark = intent.getBooleanExtra("extra_dark", false);
            // Stored values are pushed before show. setCallState does not refresh while the window
            // is detached, so the refreshView inside show is what applies them.
            if (callBase != 0) {
                floatView.setChronometerBase(callBase);
            }
            floatView.setCallState(callStatus,
                    callMode == 2);
            floatView.setBackgroundTheme(dark);
            floatView.show();
        } else if ("action_dismiss".equals(intent.getAction())) {
            floatView.dismiss();
        }
        return result;
    }

    public static void setCallBase(long base) {
        callBase = base;
        // A zero base is stored but never applied to the chronometer.
        if (floatView != null && callBase != 0) {
            floatView.setChronometerBase(callBase);
        }
    }

    public static void setCallState(int callState, boolean isVideo) {
        callStatus = callState;
        // The flag is kept as 2 for video and 1 for voice; onStartCommand turns it back into a
        // boolean.
        callMode = isVideo ? 2 : 1;
        if (floatView != null) {
            floatView.setCallState(callState, isVideo);
        }
    }

    public static void show(Context context, boolean dark) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.setAction("action_show");
        intent.putExtra("extra_dark", dark);
        context.startService(intent);
    }

    public static void dismiss(Context context, String from) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.setAction("action_dismiss");
        UiUtils.startService(context, intent, from);
    }

    /**
     * Stopping the service runs onDestroy, which releases the view.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, FloatWindowService.class);
        context.stopService(intent);
    }

    /**
     * Owns the overlay window and its child views. The attached flag records whether the window
     * should be on screen, and each show, dismiss and refresh path checks it.
     */
    static class FloatWindowView implements View.OnTouchListener, ZmfObserver {

        private final WindowManager windowManager;
        private final WindowManager.LayoutParams layoutParams;
        /**
         * Becomes true in show even if addView throws, so it reflects what was requested, not what
         * the WindowManager accepted.
         */
        private boolean attached;

        private Context context;

        private View rootView;
        private View circleView;
        private ImageView iconView;
        private Chronometer chronometer;

        private RelativeLayout videoContainer;
        private SurfaceView remoteView;

        private float rawX;
        private float rawY;
        private float downX;
        private float downY;
        private long downTime;

        /**
         * attachRemoteVideo returns early while this still holds the invalid id.
         */
        private int callId = UserIdUtils.getInvalidId();
        private boolean video;
        private int callStatus;

        public FloatWindowView(Context context) {
            this.context = context;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // Picks the overlay window type by API level: application overlay on 26 and later,
            // system error on 24 and 25, toast below that.
            if (AndroidVersion.isApi26OrLater()) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                if (AndroidVersion.isApi24OrLater()) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            }
            // Not focusable and not touch modal, so key input and touches outside the window reach
            // the apps underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // With END gravity, x is the distance from the right edge of the screen, and
            // updatePosition calculates x on that basis.
            layoutParams.gravity = Gravity.END | Gravity.TOP;
            layoutParams.x = context.getResources().getDimensionPixelSize(R.dimen.call_float_margin_right);
            layoutParams.y = context.getResources().getDimensionPixelSize(R.dimen.call_float_margin_top);
            layoutParams.alpha = 1f;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.RGBA_8888;

            attached = false;
            initViews();
        }

        public void show() {
            if (attached) {
                return;
            }

            try {
                // The parent check skips addView when the root is already in a window. Errors are
                // printed, not thrown.
                if (rootView.getParent() == null) {
                    windowManager.addView(rootView, layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            attached = true;

            refreshView();
        }

        public void dismiss() {
            if (!attached) {
                return;
            }

            try {
                if (rootView.getParent() != null) {
                    windowManager.removeView(rootView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            attached = false;

            // Refreshing after detach can still attach video in state 7, and release relies on its
            // own detach call to undo that.
            refreshView();
        }

        public void setChronometerBase(long base) {
            chronometer.setBase(base);
        }

        /**
         * Used for video calls. States 7 and 8 run the chronometer. The other listed states stop
         * it and show the state text instead. Any unlisted state leaves the views as they are.
         */
        public void showStatusIcon(int state) {
            switch (state) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 9:
                    chronometer.stop();
                    chronometer.setVisibility(View.VISIBLE);
                    chronometer.setText(CallLauncher.getCallStateText(context, state, video, true));
                    iconView.setVisibility(View.VISIBLE);
                    setIconRes(R.drawable.ic_info_video_call);
                    break;

                case 0:
                case 11:
                case 12:
                    chronometer.stop();
                    chronometer.setVisibility(View.VISIBLE);
                    chronometer.setText(CallLauncher.getCallStateText(context, state, video, true));
                    iconView.setVisibility(View.VISIBLE);
                    setIconRes(R.drawable.call_float_end);
                    break;

                case 7:
                case 8:
                    chronometer.start();
                    chronometer.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    setIconRes(R.drawable.ic_info_video_call);
                    break;

                default:
                    break;
            }
        }

        /**
         * Used for voice calls. It mirrors showStatusIcon but uses the call_float_out icon and
         * never changes visibility.
         */
        public void updateStatusText(int state) {
            switch (state) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 9:
                    chronometer.stop();
                    chronometer.setText(CallLauncher.getCallStateText(context, state, video, true));
                    setIconRes(R.drawable.call_float_out);
                    break;

                case 0:
                case 11:
                case 12:
                    chronometer.stop();
                    chronometer.setText(CallLauncher.getCallStateText(context, state, video, true));
                    setIconRes(R.drawable.call_float_end);
                    break;

                case 7:
                case 8:
                    chronometer.start();
                    setIconRes(R.drawable.call_float_out);
                    break;

                default:
                    break;
            }
        }

        private void setIconRes(int iconId) {
            iconView.setImageDrawable(
                    ThemeDrawables.createCornerDrawable(context, iconId, R.color.call_float_text_color));
        }

        public void setCallState(int callState, boolean isVideo) {
            callStatus = callState;
            video = isVideo;

            // While detached this only stores the values, and the next show applies them.
            if (attached) {
                refreshView();
            }
        }

        public void setBackgroundTheme(boolean dark) {
            circleView.setBackgroundDrawable(ContextCompat.getDrawable(context,
                    dark ? R.drawable.bg_minmize_dark : R.drawable.bg_minmize));
        }

        public void release() {
            // Detaching after dismiss removes any surface that dismiss's own refresh may have
            // attached. The context is cleared last, so the view cannot be used after this.
            dismiss();
            detachRemoteVideo();
            rootView.setOnTouchListener(null);
            context = null;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            rawX = motionEvent.getRawX();
            // Subtracting the top of the visible frame puts rawY in the same vertical space as the
            // window's y offset.
            rawY = motionEvent.getRawY() - getStatusBarHeight();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // These are offsets inside the view, so while dragging, the touched point
                    // stays under the finger.
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();
                    downTime = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_MOVE:
                    updatePosition();
                    break;

                case MotionEvent.ACTION_UP:
                    float upX = motionEvent.getX();
                    float upY = motionEvent.getY();
                    // Movement is the sum of the x and y distances. For example, down at (10,10)
                    // and up at (13,12) gives 3+2=5, which is not above 5, so it still counts as a
                    // tap if it lasted under 300 ms.
                    boolean move = Math.abs(upX - downX) + Math.abs(upY - downY) > 5;
                    // a short tap without movement opens the call screen
                    if (move || (System.currentTimeMillis() - downTime >= 300)) {
                        break;
                    }
                    openCallActivity();
                    break;

                default:
                    break;
            }
            return true;
        }

        @SuppressLint("InflateParams")
        private void initViews() {
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.call_float, null);

            circleView = rootView.findViewById(R.id.float_circle);
            chronometer = circleView.findViewById(R.id.float_chronometer);
            iconView = circleView.findViewById(R.id.float_icon);
            videoContainer = rootView.findViewById(R.id.float_video_container);
            rootView.setOnTouchListener(this);
        }

        @SuppressWarnings("deprecation")
        private int getScreenWidth() {
            return windowManager.getDefaultDisplay().getWidth();
        }

        private int getStatusBarHeight() {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            return rect.top;
        }

        private void updatePosition() {
            if (!attached) {
                return;
            }

            // Converts the view's left edge into a distance from the right edge. For example, with
            // a screen width of 1080, a view width of 200, rawX 500 and downX 50, the left edge is
            // at 450, so x = 1080-200-450 = 430.
            layoutParams.x = getScreenWidth() - rootView.getWidth() - (int) (rawX - downX);
            layoutParams.y = (int) (rawY - downY);

            try {
                if (rootView.getParent() != null) {
                    windowManager.updateViewLayout(rootView, layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void openCallActivity() {
            Intent intent = new Intent(context, MinCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.zenrimex.cyvabex.CallActivity.float_window_call", true);
            context.startActivity(intent);
        }

        private void attachRemoteVideo() {
            // Only one surface exists at a time, and one is created only for a valid call id.
            if (remoteView != null || callId == UserIdUtils.getInvalidId()) {
                return;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            remoteView = VideoManager.getInstance(context).createRenderView();
            remoteView.setLayoutParams(params);
            Zmf.addObserver(this);
            videoContainer.addView(remoteView, 0);
            // The circle stays visible and the container stays hidden until updateVideoVisibility
            // sees notification 26 for this surface.
            circleView.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);

            VideoManager.getInstance(context).startRender(remoteView);
            // The render is keyed by the name MtcCall gives for callId.
            VideoManager.getInstance(context).addRender(remoteView,
                    MtcCall.Mtc_CallGetName(callId), 0, -1);
        }

        private void detachRemoteVideo() {
            if (remoteView == null) {
                return;
            }

            // The observer is removed first, so handleNotification no longer fires for a surface
            // that is being torn down.
            Zmf.removeObserver(this);
            VideoManager.getInstance(context).removeAllRenders(remoteView);
            VideoManager.getInstance(context).stopRender(remoteView);
            // The surface is removed only if it is still a child of this container.
            if (remoteView.getParent() == videoContainer) {
                videoContainer.removeView(remoteView);
            }
            videoContainer.setVisibility(View.GONE);
            remoteView = null;
        }

        /**
         * Video in state 7 attaches the remote surface. Any other case shows the circle and
         * detaches the video, and then the icon or text is updated for the current state.
         */
        private void refreshView() {
            if (video) {
                if (callStatus == 7) {
                    attachRemoteVideo();
                } else {
                    circleView.setVisibility(View.VISIBLE);
                    detachRemoteVideo();
                }
                showStatusIcon(callStatus);
            } else {
                circleView.setVisibility(View.VISIBLE);
                detachRemoteVideo();
                updateStatusText(callStatus);
            }
        }

        @Override
        public void handleNotification(int msgId, JSONObject jsonObj) {
            switch (msgId) {
                case 26:
                    // opt returns null when the key is missing, and that null is then compared
                    // with remoteView.
                    SurfaceView surfaceView = (SurfaceView) jsonObj.opt("Window");
                    updateVideoVisibility(surfaceView);
                    break;

                default:
                    break;
            }
        }

        public void updateVideoVisibility(SurfaceView videoView) {
            // Compares by identity, so only a notification about the surface this view attached
            // can switch the display to video.
            if (remoteView == videoView) {
                if (video && callStatus == 7) {
                    circleView.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
