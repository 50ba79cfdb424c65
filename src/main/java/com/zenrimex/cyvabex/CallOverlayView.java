package com.zenrimex.cyvabex;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A dimming layer over the call screen. It is shown at once or after a delay, and its priority,
 * shared by every instance, decides how high it sits above the other call views.
 */
public class CallOverlayView extends FrameLayout {

    private static final long SHOW_DELAY = 3000;

    public static int priority;

    private final Runnable showRunnable = this::showNow;
    private boolean pending;

    public CallOverlayView(Context context, int priority) {
        super(context);
        CallOverlayView.priority = priority;
        setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        setClickable(true);
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return pending || getVisibility() == View.VISIBLE;
    }

    public void show(boolean showAfterTimeout) {
        if (showAfterTimeout) {
            pending = true;
            postDelayed(showRunnable, SHOW_DELAY);
        } else {
            showNow();
        }
    }

    public void dismiss() {
        pending = false;
        removeCallbacks(showRunnable);
        setVisibility(View.GONE);
    }

    private void showNow() {
        pending = false;
        setTranslationZ(priority);
        setVisibility(View.VISIBLE);
    }
}
