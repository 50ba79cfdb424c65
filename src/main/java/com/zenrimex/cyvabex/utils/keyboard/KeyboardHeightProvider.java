/*
 * Measures the soft keyboard by showing a zero-width, full-height popup whose window resizes for
 * the input method, then reading its visible display frame on every global layout pass. The
 * largest visible height seen per orientation is kept as a baseline; a later, smaller height gives
 * the keyboard height, and the keyboard counts as shown once that exceeds 20% of the baseline.
 * Callers create it with an Activity, call show() once the content view is attached, set a
 * listener, and call close() to stop callbacks.
 */
package com.zenrimex.cyvabex.utils.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;
import com.zenrimex.cyvabex.utils.Logger;

/**
 * 键盘高度变化监听
 */
public class KeyboardHeightProvider extends PopupWindow {

    private View contentView;
    /**
     * Minimum heights a new baseline must reach to replace one recorded too low; portrait checks
     * use landscapeThreshold and landscape checks use portraitThreshold, see updateMaxHeight.
     */
    private float portraitThreshold;
    private float landscapeThreshold;
    private KeyboardHeightListener listener;
    private Activity activity;
    private View anchorView;
    private final float thresholdRatio = 0.2f;
    /**
     * 0 means no baseline yet for that orientation; the first layout in it records one.
     */
    private int maxLandscapeVisibleHeight = 0;
    private int maxPortraitVisibleHeight = 0;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_popupwindow_keyboard_height, null, false);
        setContentView(contentView);

        // ADJUST_RESIZE makes the popup's window shrink when the keyboard opens, which is what
        // getVisibleHeight measures; INPUT_METHOD_NEEDED ties the popup's layout to the input
        // method.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        anchorView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering anything, while full height lets its frame
        // track the space above the keyboard.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 按创建时的屏幕方向分别计算竖屏和横屏的阈值
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait takes 0.8 of the width for portraitThreshold and 0.8 of the height for
            // landscapeThreshold; the else branch swaps them, so if those helpers report
            // current-orientation sizes each threshold comes from the same physical side whichever
            // way the device was held.
            portraitThreshold = UiUtils.getScreenWidth(activity) * 0.8f;
            landscapeThreshold = UiUtils.getScreenHeight(activity) * 0.8f;
        } else {
            portraitThreshold = UiUtils.getScreenHeight(activity) * 0.8f;
            landscapeThreshold = UiUtils.getScreenWidth(activity) * 0.8f;
        }
        // Every layout of the popup content, including the resize caused by the keyboard, reaches
        // handleLayoutChange.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onGlobalLayout());
    }

    private void onGlobalLayout() {
        if (contentView != null) {
            handleLayoutChange();
        }
    }

    public void show() {
        // Showing a popup needs the anchor's window token, so before the content view is attached,
        // or while already showing, nothing happens and a later call can retry.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        // Clearing the listener first means layout passes triggered while dismissing notify no
        // one.
        this.listener = null;
        dismiss();
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Height of the window area not covered by system bars or the keyboard.
        return (rect.bottom - rect.top);
    }

    private boolean updateMaxHeight(boolean isPortrait, int visibleHeight) {
        if (isPortrait) {
            // In portrait a recorded baseline is replaced only when it is below landscapeThreshold
            // and a new height reaches it. Example: with landscapeThreshold 1600, a first reading
            // of 1100 taken with the keyboard open becomes the baseline and a later 1900 replaces
            // it; after that no reading replaces it.
            if (maxPortraitVisibleHeight == 0 || (maxPortraitVisibleHeight < landscapeThreshold && visibleHeight >= landscapeThreshold)) {
                maxPortraitVisibleHeight = visibleHeight;
                return true;
            }
        } else {
            if (maxLandscapeVisibleHeight == 0 || (maxLandscapeVisibleHeight < portraitThreshold && visibleHeight >= portraitThreshold)) {
                maxLandscapeVisibleHeight = visibleHeight;
                return true;
            }
        }
        return false;
    }

    private int getKeyboardHeight(boolean isPortrait, int visibleHeight) {
        // Can be negative when the current height exceeds a baseline that was not replaced, which
        // isKeyboardShown then reports as hidden.
        return isPortrait ? (maxPortraitVisibleHeight - visibleHeight) : ((maxLandscapeVisibleHeight - visibleHeight));
    }

    private boolean isKeyboardShown(boolean isPortrait, int keyboardHeight) {
        boolean result;
        if (isPortrait) {
            // Example: baseline 1900 and visible 1100 give 800, above 1900 × 0.2 = 380, so shown;
            // a 100-pixel drop stays below it and reports hidden.
            result = keyboardHeight > maxPortraitVisibleHeight * thresholdRatio;
        } else {
            result = keyboardHeight > maxLandscapeVisibleHeight * thresholdRatio;
        }
        return result;

    }

    private void handleLayoutChange() {
        int orientation = getOrientation();
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int visibleHeight = getVisibleHeight();
        // A layout that records a baseline is only logged; the listener is notified on every other
        // layout, even when the height is unchanged.
        if (updateMaxHeight(isPortrait, visibleHeight)) {
            Logger.info("KeyboardHeightProvider", "orientation:" + orientation + ",isPortrait:" + isPortrait + ",visibleHeight:" + visibleHeight + ",maxPortraitVisibleHeight:" + maxPortraitVisibleHeight + ",maxLandscapeVisibleHeight:" + maxLandscapeVisibleHeight);
        } else {
            int keyboardHeight = getKeyboardHeight(isPortrait, visibleHeight);
            boolean isShown = isKeyboardShown(isPortrait, keyboardHeight);
            Logger.info("KeyboardHeightProvider", "keyboardHeight:" + keyboardHeight + ",shown:" + isShown + ",orientation:" + orientation + ",isPortrait:" + isPortrait + ",visibleHeight:" + visibleHeight + ",maxPortraitVisibleHeight:" + maxPortraitVisibleHeight + ",maxLandscapeVisibleHeight:" + maxLandscapeVisibleHeight);
            notifyListener(keyboardHeight, isShown);
        }

    }

    private void notifyListener(int keyboardHeight, boolean shown) {
        if (listener != null) {
            listener.onKeyboardHeightChanged(keyboardHeight, shown);
        }
    }

}
