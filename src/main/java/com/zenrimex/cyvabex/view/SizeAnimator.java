/*
 * Changes one dimension of a view by rewriting its layout params frame by frame on the main
 * thread, using a straight-line interpolation. start() applies the first size, shows the view and
 * schedules the first frame. Each step() measures the time since its cycle began and posts the
 * next frame 10 ms later. Once a frame falls past the duration, step() either restarts the cycle
 * or, after the last cycle, hides the view. stop() cancels pending frames.
 */
package com.zenrimex.cyvabex.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

/**
 * Animates the width or height of a view from a start size to an end size,
 * repeating the given number of times before hiding the view.
 */
public class SizeAnimator {

    public static int UNSET = -1;

    /**
     * The main-looper handler is shared by all instances. Each instance only posts and removes its
     * own frameRunnable.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable frameRunnable;

    private int startSize;
    private int endSize;
    private int duration;
    private boolean horizontal;

    private long startTime;
    private boolean running = false;

    private int repeatCount;
    private View targetView;
    private Drawable savedBackground;

    public SizeAnimator(int startSize, int endSize, int duration, boolean horizontal) {
        this.startSize = startSize;
        this.endSize = endSize;
        this.duration = duration;
        this.horizontal = horizontal;
        this.frameRunnable = () -> step();
    }

    /**
     * u is the number of ms since the current cycle began. Up to and including duration, a frame
     * is drawn. The size is not snapped to endSize when a cycle ends, so the last size set comes
     * from the final frame within duration.
     */
    private void step() {
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        long u = currentTime - startTime;
        if (u <= duration) {
            setSize(interpolate(u));
            mainHandler.postDelayed(frameRunnable, 10);
        } else {
            // End of cycle
            repeatCount--;
            // A repeatCount of 1 ends after one cycle. A count of 0 or below goes negative here,
            // never equals 0, and keeps cycling until stop().
            if (repeatCount == 0) {
                // Stop and hide
                targetView.setVisibility(View.INVISIBLE);
                running = false;
            } else {
                // Restart
                scheduleFrame();
            }
        }
    }

    public void start(View targetView, int repeatCount) {
        this.targetView = targetView;
        this.repeatCount = repeatCount;
        // The start size is applied before the view is made visible. targetView must be set first,
        // because setSize reads it.
        setSize(interpolate(0));
        this.targetView.setVisibility(View.VISIBLE);
        savedBackground = targetView.getBackground();
        scheduleFrame();
    }

    /**
     * Before any start(), targetView is null and only pending frames are cleared.
     */
    public void stop() {
        mainHandler.removeCallbacks(frameRunnable);
        if (targetView != null) {
            targetView.setVisibility(View.INVISIBLE);
        }
        running = false;
    }

    public void release() {
        stop();

        frameRunnable = null;
        savedBackground = null;
    }

    /**
     * targetView must already have layout params, which it gets once it sits in a parent. They are
     * changed in place, and setLayoutParams then requests a new layout.
     */
    public void setSize(int size) {
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        if (horizontal) {
            params.width = size;
        } else {
            params.height = size;
        }
        targetView.setLayoutParams(params);
    }

    private int interpolate(long timeMs) {
        // Example: start 0, end 300 and duration 600 give a rate of 0.5 px per ms, so 200 ms in
        // gives 100. The int cast truncates toward zero.
        float rate = (float) (endSize - startSize) / duration;
        return (int) (rate * timeMs + startSize);
    }

    private void scheduleFrame() {
        running = true;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        mainHandler.post(frameRunnable);
    }
}
