/*
 * View that is always measured square, with the width spec ignored and each side taken from the
 * height constraint.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SquareView extends View {
    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 根据高度进行调整
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
