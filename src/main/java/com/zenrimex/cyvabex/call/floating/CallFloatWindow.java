/*
 * Shows a small draggable window over other apps for an ongoing call, added through WindowManager.
 * It shows either a circle with a chronometer and call-type icon or the remote video.
 * CallFloatContent chooses between these by calling the CallFloatView methods as the call changes.
 * show() adds the view, attaches the content and registers it as a call listener, and dismiss()
 * undoes these steps. The showing flag makes both idempotent and gates dragging and tapping.
 */
package com.zenrimex.cyvabex.call.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.GameRankingActivity;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.game.model.GameRecord;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;

public class CallFloatWindow implements View.OnTouchListener, CallFloatView {
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private CallFloatContent content;
    private Context context;
    private View rootView;
    private View circleView;
    private ViewGroup videoContainer;
    private Chronometer chronometer;
    private ImageView iconView;
    /**
     * Set only after show() fully succeeds and cleared only after dismiss() fully succeeds.
     */
    private boolean showing;

    /**
     * Last raw touch point, recorded on every event.
     */
    private float touchX;
    private float touchY;
    private float downX;
    private float downY;
    /**
     * Window offsets at ACTION_DOWN. Drags are measured from these.
     */
    private int startX;
    private int startY;
    private long downTime;

    public CallFloatWindow(Context context, CallItem item, boolean inCall) {
        // The application context keeps the window from being tied to an activity's lifetime.
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        // Window type by API level: overlay on 26 and later, system error on 24 and 25, toast
        // below 24.
        if (AndroidVersion.isApi26OrLater()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (AndroidVersion.isApi24OrLater()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // The window takes no key focus, and touches outside its bounds go to the windows behind
        // it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With TOP|END, x is the distance from the right edge and y the distance from the top.
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.x = this.context.getResources().getDimensionPixelSize(R.dimen.call_float_margin_right);
        layoutParams.y = this.context.getResources().getDimensionPixelSize(R.dimen.call_float_margin_top);
        layoutParams.alpha = 1.0f;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;

        // Inflated with no parent because WindowManager becomes its parent in show().
        rootView = LayoutInflater.from(this.context).inflate(R.layout.call_float, null);
        circleView = rootView.findViewById(R.id.float_circle);
        circleView.setBackgroundDrawable(ContextCompat.getDrawable(context, inCall ? R.drawable.bg_minmize_dark : R.drawable.bg_minmize));
        videoContainer = rootView.findViewById(R.id.float_video_container);
        chronometer = circleView.findViewById(R.id.float_chronometer);
        iconView = circleView.findViewById(R.id.float_icon);
        iconView.setColorFilter(ContextCompat.getColor(this.context, R.color.call_float_text_color), PorterDuff.Mode.SRC_ATOP);

        rootView.setOnTouchListener(this);
        content = new CallFloatContent(item);
    }

    public void show() {
        if (showing) {
            return;
        }
        try {
            if (rootView.getParent() == null) {
                // Adds the view only when it is not attached yet. If adding throws, showing stays
                // false, so a later show() tries again.
                windowManager.addView(rootView, layoutParams);
            }
            // The view is attached before the observer is registered, so the first callback finds
            // a view.
            content.attachView(this);
            content.registerObserver();
            showing = true;
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        try {
            if (rootView.getParent() != null) {
                // removeViewImmediate detaches at once, before the chronometer stops and the video
                // view goes.
                windowManager.removeViewImmediate(rootView);
            }
            chronometer.stop();
            videoContainer.removeAllViews();
            content.unregisterObserver();
            content.detachView();
            showing = false;
        } catch (Exception e) {
            // On failure the error is logged and showing stays true.
            Logger.errorWithException("CallFloatWindow", "dismiss fail", e);
            Logger.logUi("dismissFloatWindowFail:call", "dismissFloatWindowFail");
        }
    }

    @Override
    public void showStatus(String title, boolean isVideoCall) {
        // A running Chronometer rewrites its own text, so it is stopped before the title is set.
        chronometer.stop();
        chronometer.setText(title);
        iconView.setImageDrawable(AppCompatResources.getDrawable(context, isVideoCall ? R.drawable.ic_info_video_call : R.drawable.ic_info_voice_call));
        circleView.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
        videoContainer.removeAllViews();
    }

    @Override
    public void showTimer(long baseTime, boolean isVideoCall) {
        // Counts from baseTime, which uses Chronometer's time base.
        chronometer.setBase(baseTime);
        chronometer.start();
        iconView.setImageDrawable(AppCompatResources.getDrawable(context, isVideoCall ? R.drawable.ic_info_video_call : R.drawable.ic_info_voice_call));
        circleView.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
        // Drops any video view, so the next showVideo adds a fresh one.
        videoContainer.removeAllViews();
    }

    @Override
    public void showVideo() {
        chronometer.stop();
        circleView.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        // Each call adds a new video view that fills the container.
        videoContainer.addView(content.createVideoView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void showGameRanking(GameRecord gameRecord) {
        GameRankingActivity.start(context, gameRecord.peerUri, gameRecord.myMaxScore, gameRecord.peerMaxScore, gameRecord.gameName, false);
    }

    @Override
    public void resizeVideo(boolean rotatedSwap) {
        // Sizes the video container from the remote video size and the screen size.
        ST_MTC_RECT rect = content.getVideoRect(context, rotatedSwap);
        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width = rect.getIWidth();
        params.height = rect.getIHeight();
        videoContainer.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates keep the drag steady while the window itself moves.
        touchX = event.getRawX();
        touchY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = touchX;
                downY = touchY;
                startX = layoutParams.x;
                startY = layoutParams.y;
                downTime = SystemClock.elapsedRealtime();
                break;
            case MotionEvent.ACTION_MOVE:
                updateLayout();
                break;
            case MotionEvent.ACTION_UP:
                // Counts as a move when |dx|+|dy| is over 5 px. For example, dx 3 and dy 3 give 6,
                // so it is a move.
                boolean move = Math.abs(touchX - downX) + Math.abs(touchY - downY) > 5f;
                if (!showing) {
                    break;
                }
                // A tap, meaning no move and under 300 ms, opens the call screen.
                if (!move && SystemClock.elapsedRealtime() - downTime < 300) {
                    content.openCall();
                }
                break;
        }
        // Consuming every event keeps ACTION_MOVE and ACTION_UP coming.
        return true;
    }

    public boolean isSameCall(CallItem item) {
        return content.isSameCall(item);
    }

    private void updateLayout() {
        if (!showing) {
            return;
        }
        // The window is anchored at the end, so the horizontal offset grows leftwards
        layoutParams.x = (int) (downX - touchX) + startX;
        // For example, a down at y 200 with startY 40 and a move to y 260 gives y = 60 + 40 = 100,
        // moving the window 60 px down.
        layoutParams.y = (int) (touchY - downY) + startY;
        try {
            if (rootView.getParent() != null) {
                windowManager.updateViewLayout(rootView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
