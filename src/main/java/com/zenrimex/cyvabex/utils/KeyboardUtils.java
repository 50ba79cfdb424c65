/*
 * Shows, hides and checks the soft keyboard through the InputMethodManager. showKeyboardDelayed
 * posts a ViewRunnable, so the request runs 75 ms later on the view's message queue while the view
 * is held only weakly. The hide and check methods act only when given an Activity, and they read
 * that Activity's currently focused view.
 */
package com.zenrimex.cyvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class KeyboardUtils {

    /**
     * The 75 ms delay gives the view time to attach and take focus before showSoftInput is asked
     * to open the keyboard for it.
     */
    public static void showKeyboardDelayed(EditText editText) {
        editText.postDelayed(new ViewRunnable(editText) {
            @Override
            void onViewReady(View view) {
                InputMethodManager imm = (InputMethodManager) view
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 75);
    }

    public static void hideKeyboard(Context context) {
        if (context == null) return;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Each getCurrentFocus result is checked for null and for a window token, because
            // hideSoftInputFromWindow needs the focused window's token; with no focused view
            // nothing is hidden.
            if (imm != null && imm.isActive() && activity.getCurrentFocus() != null
                    && activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Returns true only for an Activity that has an active input method and a focused view; any
     * other Context, such as an Application, gives false.
     */
    public static boolean isKeyboardShown(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm != null && imm.isActive() && activity.getCurrentFocus() != null;
        }
        return false;
    }

    /**
     * Holds the view through a WeakReference so a pending post does not keep a destroyed view
     * alive; run() skips onViewReady once the view has been collected.
     */
    private static abstract class ViewRunnable implements Runnable {
        private WeakReference<View> viewRef;

        ViewRunnable(View view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            final View view = viewRef.get();
            if (view == null) return;
            onViewReady(view);
        }

        abstract void onViewReady(View view);
    }

}
