/*
 * Animates a view's layout height from zero up to a height measured in the constructor, requesting
 * a layout on every frame.
 */
package com.cyvabex.view;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands a view from zero height to its measured height.
 */
public class HeightAnimation extends Animation {
    private int targetHeight;
    private View view;

    public HeightAnimation(View v, int duration) {
        view = v;
        setDuration(duration);
        v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        targetHeight = v.getMeasuredHeight();
        LayoutParams lp = v.getLayoutParams();
        // The view must already have layout params. It starts collapsed but visible.
        lp.height = 0;
        v.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        LayoutParams lp = view.getLayoutParams();
        // Height grows linearly with interpolated time, so a target of 200 at 0.25 gives 50. The
        // last frame sets WRAP_CONTENT so that later content changes still resize the view.
        lp.height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
