/*
 * Tracks how far the system navigation bar cuts into the window and on which side, and tells
 * registered listeners when that changes. One process-wide instance is reached through
 * getInstance. attach hooks an activity's decor view so that each inset dispatch runs
 * onApplyInsets, which updates currentInset and currentSide and notifies listeners. getInset and
 * getSide read the last values. Before API 20 no listener is installed, and only the inset is set
 * once from system resources.
 */
package com.zenrimex.cyvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WindowInsetsHelper {

    private int currentInset = 0;
    // 0: none, 1: bottom, 2: right, 3: left
    private int currentSide = 0;
    /**
     * Copy-on-write, so listeners can add or remove themselves while onInsetsChanged is being
     * dispatched.
     */
    private List<InsetsListener> listeners;

    private WindowInsetsHelper() {
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public void attach(Activity activity) {
        if (activity == null) {
            return;
        }
        // Measured once per attach and captured by the lambda, so every later dispatch is compared
        // with this height.
        final int navigationBarHeight = getNavigationBarHeight(activity);
        if (AndroidVersion.isApi20OrLater()) {
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(
                    (view, windowInsets) -> {
                        onApplyInsets(navigationBarHeight, view, windowInsets);
                        // The helper's own return value is dropped. Returning
                        // view.onApplyWindowInsets keeps the decor view's default inset handling.
                        return view.onApplyWindowInsets(windowInsets);
                    });
        } else {
            // On this path currentSide stays 0 even when an inset is recorded, and no listener is
            // notified.
            currentInset = hasNavigationBar(activity) ? navigationBarHeight : 0;
        }
    }

    private WindowInsets onApplyInsets(int navigationBarHeight, View v, WindowInsets windowInsets) {
        // These locals shadow the fields, which change only when the new values differ.
        int currentInset = 0;
        int currentSide = 0;
        if (windowInsets != null) {
            int bottom;
            int right;
            int left;
            if (AndroidVersion.isApi21OrLater()) {
                bottom = windowInsets.getStableInsetBottom();
                right = windowInsets.getStableInsetRight();
                left = windowInsets.getStableInsetLeft();
            } else {
                bottom = windowInsets.getSystemWindowInsetBottom();
                right = windowInsets.getSystemWindowInsetRight();
                left = windowInsets.getSystemWindowInsetLeft();
            }
            boolean hasNav = false;
            // A side counts only if its inset exactly equals the navigation bar height, with
            // bottom checked before right and then left. With a height of 126 and insets of bottom
            // 0 and right 126, the side is 2 and the inset 126. If no side matches, both stay 0.
            if (bottom == navigationBarHeight) {
                currentSide = 1;
                hasNav = true;
            } else if (right == navigationBarHeight) {
                currentSide = 2;
                hasNav = true;
            } else if (left == navigationBarHeight) {
                currentSide = 3;
                hasNav = true;
            }
            if (hasNav) {
                currentInset = navigationBarHeight;
            }
        }
        if (currentInset != this.currentInset || currentSide != this.currentSide) {
            if (currentInset > navigationBarHeight) {
                return windowInsets;
            }
            this.currentInset = currentInset;
            this.currentSide = currentSide;
            for (InsetsListener listener : listeners) {
                listener.onInsetsChanged(currentInset, currentSide);
            }
        }
        return windowInsets;
    }

    /**
     * Duplicate registrations are ignored, so each listener is called once per change.
     */
    public void addListener(InsetsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InsetsListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public int getInset() {
        return currentInset;
    }

    public int getSide() {
        return currentSide;
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name. Returns 0 if the context is
     * null or the resource is absent.
     */
    private int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * True only when the platform's config_showNavigationBar resource exists and is set.
     */
    private boolean hasNavigationBar(Context context) {
        if (context == null) {
            return false;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static WindowInsetsHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialization makes sure it is created once.
     */
    private static class InstanceHolder {
        private static final WindowInsetsHelper instance = new WindowInsetsHelper();
    }

    public interface InsetsListener {
        void onInsetsChanged(int insets, int side);
    }
}
