/*
 * A LinearLayout that takes the back key at the pre-IME stage and passes it to an optional
 * listener, so a screen built on it can react to back even while a soft keyboard is shown.
 * onKeyPreIme is only delivered along the focus path, so callers make the view focusable and
 * request focus before relying on the listener.
 */
package com.zenrimex.cyvabex.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class InterceptKeyLinearLayout extends LinearLayout {

    /**
     * Null until setOnBackListener is called; a null listener still swallows the back key.
     */
    private OnBackListener backListener;

    public InterceptKeyLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptKeyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Handles the back key before the IME sees it, so the listener is notified even while the keyboard is shown.
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the UP half of the back press notifies, so one press calls the listener once; the
        // DOWN event falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backListener != null) {
                backListener.onBackPressed();
            }
            // Returns true even with no listener, so this back UP never reaches the IME or the
            // window.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackListener {
        void onBackPressed();
    }

    public void setOnBackListener(OnBackListener listener) {
        this.backListener = listener;
    }
}
