/*
 * Draws a draggable overlay bubble for screen sharing, anchored at the start-bottom corner.
 * Touches move it, and a short tap goes through ScreenFloatPresenter and ScreenFloatHelper to
 * ConfManager to turn sharing off. Unlike the conference bubble, it observes no ConfInfo state:
 * show only adds the view and binds the presenter, and dismiss removes and unbinds it.
 */
package com.zenrimex.cyvabex.conf.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

/**
 * Overlay bubble for screen sharing with no state display. A tap stops the screen sharing
 * through ScreenFloatPresenter.
 */
public class ConfScreenFloatWindow implements View.OnTouchListener, ScreenFloatView {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private Context context;
    private View rootView;
    private ScreenFloatPresenter controller;

    /**
     * Touch coordinates of the latest event, plus the finger position, offsets and time captured
     * at ACTION_DOWN.
     */
    private float rawX;
    private float rawY;
    private float downRawX;
    private float downRawY;
    private int startX;
    private int startY;
    private long downTime;
    private boolean shown;

    public ConfScreenFloatWindow(Context context, ConfInfo confInfo) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (AndroidVersion.isApi26OrLater()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (AndroidVersion.isApi24OrLater()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With START|BOTTOM gravity, x is an offset from the start edge and y an offset from the
        // bottom, and both begin at the same margin.
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        layoutParams.x = this.context.getResources().getDimensionPixelSize(R.dimen.conf_screen_float_margin);
        layoutParams.y = this.context.getResources().getDimensionPixelSize(R.dimen.conf_screen_float_margin);
        layoutParams.alpha = 1;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;

        rootView = LayoutInflater.from(this.context).inflate(R.layout.conf_screen_float, null);

        rootView.setOnTouchListener(this);

        controller = new ScreenFloatPresenter(confInfo);
    }

    public void show() {
        if (shown) return;
        try {
            // If adding the view throws, the error is ignored and shown stays false, so show can
            // be called again.
            if (rootView.getParent() == null) {
                windowManager.addView(rootView, layoutParams);
            }
            controller.bindView(this);
            shown = true;
        } catch (Exception ignore) {

        }
    }

    public void dismiss() {
        if (!shown) return;
        try {
            // If removal throws, the presenter stays bound and shown stays true.
            if (rootView.getParent() != null) {
                windowManager.removeViewImmediate(rootView);
            }
            controller.unbindView();
            shown = false;
        } catch (Exception e) {
            Logger.error("ConfScreenFloatWindow", "dismiss fail" + e);
            Logger.logUi("dismissFloatWindowFail:conf", "dismissFloatWindowFail");
        }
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
                    controller.stopScreenShare();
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
        // y is measured from the bottom edge, so it shrinks when dragging down
        layoutParams.x = (int) (rawX - downRawX) + startX;
        layoutParams.y = (int) (downRawY - rawY) + startY;
        try {
            if (rootView.getParent() != null) {
                windowManager.updateViewLayout(rootView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
