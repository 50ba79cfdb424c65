/*
 * Draws a draggable overlay bubble for a running conference. It shows a waiting text while joining
 * and a chronometer once talking, and a tap reopens the conference screen. A FloatStateListener
 * drives the bubble from ConfInfo changes. show adds the view, binds the listener (which replays
 * the current state) and then attaches it, and dismiss undoes these steps. The shown flag makes
 * repeated show or dismiss calls do nothing.
 */
package com.zenrimex.cyvabex.conf.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

public class ConfFloatWindow implements View.OnTouchListener, FloatView {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private Context context;
    private View rootView;
    private View circleView;
    private Chronometer chronometer;
    private ImageView iconView;
    /**
     * Maps conference state onto this bubble and handles the reopen tap.
     */
    private FloatStateListener controller;

    /**
     * Coordinates of the latest touch event.
     */
    private float rawX;
    private float rawY;
    /**
     * Finger position and layout offsets captured at ACTION_DOWN, used as the base for dragging
     * and tap detection.
     */
    private float downRawX;
    private float downRawY;
    private int startX;
    private int startY;
    private long downTime;
    private boolean shown;

    public ConfFloatWindow(Context context, ConfInfo confInfo, boolean isDarkMode) {
        // The window and its views use the application context. The background and icon drawables,
        // however, are loaded through the context that was passed in.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // The overlay window type depends on the API level: application overlay on 26 and later,
        // system error on 24 and 25, and toast below that.
        if (AndroidVersion.isApi26OrLater()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (AndroidVersion.isApi24OrLater()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // Not focusable and not touch modal, so key input and touches outside the bubble go to the
        // windows beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With END|TOP gravity, x is an offset from the end edge and y an offset from the top.
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.x = this.context.getResources().getDimensionPixelSize(R.dimen.call_float_margin_right);
        layoutParams.y = this.context.getResources().getDimensionPixelSize(R.dimen.call_float_margin_top);
        layoutParams.alpha = 1;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;

        rootView = LayoutInflater.from(this.context).inflate(R.layout.call_float, null);
        circleView = rootView.findViewById(R.id.float_circle);
        circleView.setBackgroundDrawable(ContextCompat
                .getDrawable(context, isDarkMode ? R.drawable.bg_minmize_dark : R.drawable.bg_minmize));
        chronometer = (Chronometer) circleView.findViewById(R.id.float_chronometer);
        iconView = (ImageView) circleView.findViewById(R.id.float_icon);
        iconView.setColorFilter(ContextCompat.getColor(this.context, R.color.call_float_text_color),
                PorterDuff.Mode.SRC_ATOP);

        rootView.setOnTouchListener(this);

        circleView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_info_conf));
        controller = new FloatStateListener(confInfo);
    }

    public void show() {
        if (shown) return;
        // If adding the view fails, the exception is dropped and shown stays false, so a later
        // show tries again.
        try {
            if (rootView.getParent() == null) {
                windowManager.addView(rootView, layoutParams);
            }
            // The view is bound before observing starts, so no state callback can reach a listener
            // without a view.
            controller.bindView(this);
            controller.attach();
            shown = true;
        } catch (Exception ignore) {

        }
    }

    public void dismiss() {
        if (!shown) return;
        try {
            // Removes the view synchronously, then stops the timer and observing. If any step
            // throws, shown stays true.
            if (rootView.getParent() != null) {
                windowManager.removeViewImmediate(rootView);
            }
            chronometer.stop();
            controller.detach();
            controller.unbindView();
            shown = false;
        } catch (Exception e) {
            Logger.errorWithException("ConfFloatWindow", "dismiss fail", e);
            Logger.logUi("dismissFloatWindowFail:conf", "dismissFloatWindowFail");
        }
    }

    @Override
    public void showJoining() {
        chronometer.setText(R.string.Waiting_note);
    }

    @Override
    public void showTime(long startTime) {
        // Chronometer counts from an elapsedRealtime base, so startTime must use that clock.
        chronometer.setBase(startTime);
        chronometer.start();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = rawX;
                downRawY = rawY;
                startX = layoutParams.x;
                startY = layoutParams.y;
                downTime = SystemClock.elapsedRealtime();
                break;
            case MotionEvent.ACTION_UP:
                boolean moved = (Math.abs(rawX - downRawX) + Math.abs(rawY - downRawY)) > 5;
                if (shown && !moved && (SystemClock.elapsedRealtime() - downTime) < 300) {
                    controller.onTap();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
        }
        return true;
    }

    public boolean matchesConference(ConfInfo info) {
        return controller.matchesConference(info);
    }

    private void updatePosition() {
        if (!shown) return;
        // x is measured from the end edge, so it shrinks when dragging towards it
        layoutParams.x = (int) (downRawX - rawX) + startX;
        // y grows as the finger moves down, matching the TOP gravity. For example, startX 40 with
        // the finger 30 px further toward the end gives x 10.
        layoutParams.y = (int) (rawY - downRawY) + startY;
        try {
            if (rootView.getParent() != null) {
                windowManager.updateViewLayout(rootView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
