/*
 * Shows a row of coloured circles, one for each colour in a styled integer array, and pulses them
 * with staggered scale animations. The constructor builds the circles from XML attributes.
 * startBallAnimations creates one endlessly reversing animator set per child and keeps them in
 * ballAnimators; stopBallAnimations cancels and drops them, and detaching from the window also
 * stops them. A non-null ballAnimators marks the animations as running, so repeated starts are
 * ignored until a stop.
 */
package com.zenrimex.cyvabex.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvabex.R;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class SuperLoadingView extends LinearLayout {
    /**
     * Length in milliseconds of one grow or one shrink pass for each ball, applied to both scale
     * animators through their AnimatorSet.
     */
    private static final int POPUP_DURATION = 300;
    /**
     * Extra start delay added for each successive ball, so the pulses travel along the row.
     */
    private static final int POPUP_OFFSET = 125;

    private AnimatorSet[] ballAnimators;

    public SuperLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuperLoadingView, defStyleAttr, 0);
        try {
            int idx = typedArray.getResourceId(R.styleable.SuperLoadingView_loadingBallColors, 0);
            int[] colors = typedArray.getResources().getIntArray(idx);
            // The default is 3dp, applied as the margin on all four sides, so neighbouring balls
            // sit two paddings apart.
            int padding = typedArray.getDimensionPixelSize(R.styleable.SuperLoadingView_loadingBallPadding, DensityUtils.dpToPx(context, 3.0f));
            // This one value becomes both width and height, so it sets the circle's full diameter.
            int radius = typedArray.getDimensionPixelSize(R.styleable.SuperLoadingView_loadingBallSize, DensityUtils.dpToPx(context, 6.0f));
            for (int color : colors) {
                RoundedImageView oval = new RoundedImageView(context);
                oval.setImageDrawable(new ColorDrawable(color));
                oval.setOval(true);
                // Adding the view first gives it LinearLayout params from this layout, which the
                // cast on the next line depends on.
                addView(oval);
                LinearLayout.LayoutParams lp = (LayoutParams) oval.getLayoutParams();
                lp.setMargins(padding, padding, padding, padding);
                lp.height = radius;
                lp.width = radius;
                oval.setLayoutParams(lp);
            }
        } finally {
            // Recycling in finally releases the TypedArray even when reading the colour array
            // throws.
            typedArray.recycle();
        }
    }

    public void startBallAnimations() {
        // Only the first call after construction or after a stop builds animators; later calls
        // leave the running ones alone.
        if (ballAnimators == null) {
            final int count = getChildCount();
            ballAnimators = new AnimatorSet[count];
            int delay = 0;
            for (int i = 0; i < count; i++) {
                final View view = getChildAt(i);
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.5f);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.5f);
                animatorX.setRepeatMode(ValueAnimator.REVERSE);
                animatorX.setRepeatCount(ValueAnimator.INFINITE);
                animatorY.setRepeatMode(ValueAnimator.REVERSE);
                animatorY.setRepeatCount(ValueAnimator.INFINITE);
                ballAnimators[i] = new AnimatorSet();
                ballAnimators[i].setDuration(POPUP_DURATION);
                // Each ball i starts i * 125 ms after the first, so three balls start at 0, 125
                // and 250 ms. The delay applies only to the first start, so the offset holds
                // through every repeat.
                ballAnimators[i].setStartDelay(delay);
                ballAnimators[i].play(animatorX).with(animatorY);
                ballAnimators[i].start();
                delay += POPUP_OFFSET;
            }
        }
    }

    public void stopBallAnimations() {
        if (ballAnimators != null) {
            for (AnimatorSet set : ballAnimators) {
                set.cancel();
            }
            // Clearing the array lets the next startBallAnimations build fresh sets.
            ballAnimators = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopBallAnimations();
    }
}
