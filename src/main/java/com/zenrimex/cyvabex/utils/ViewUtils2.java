package com.zenrimex.cyvabex.utils;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewUtils2 {

    public static void setTopPadding(View view, int top) {
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Makes a full-window fragment root take the touches meant for it and receive the window
     * insets again.
     */
    public static void setupRootView(View root) {
        root.setClickable(true);
        ViewCompat.requestApplyInsets(root);
    }
}
