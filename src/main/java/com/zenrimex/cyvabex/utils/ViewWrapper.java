package com.zenrimex.cyvabex.utils;

import android.view.View;

/**
 * Gives a view's top padding a getter and setter pair, so an ObjectAnimator can animate it under
 * the property name "paddingTop".
 */
public class ViewWrapper {

    private final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    public int getPaddingTop() {
        return view.getPaddingTop();
    }

    public void setPaddingTop(int paddingTop) {
        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
    }
}
