/*
 * A three-dot loading indicator. On every size change the dots are set to two-thirds of (h minus
 * 1) in height. startAnimation pulses each dot from 1x to 1.5x and back, without end, with start
 * delays of 0, 250 and 500 ms so they ripple. The animators array doubles as the running flag:
 * start does nothing while it is set, and stop cancels and clears it so the next start builds new
 * animators.
 */
package com.zenrimex.cyvabex.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvabex.R;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private View[] dots = new View[3];
    private int[] dotDelays = new int[]{0, 250, 500};
    private AnimatorSet[] animators;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 圆点高度取 (高度 - 1) 的三分之二
        int height = (int) ((h - 1) * 2.f / 3.f);
        for (View dot : dots) {
            // Entries are null only if the layout lacks that view id.
            if (dot == null) {
                continue;
            }
            ViewGroup.LayoutParams vParams = dot.getLayoutParams();
            vParams.height = height;
            dot.setLayoutParams(vParams);
        }
    }

    private void initViews(Context context) {
        View root = inflate(context, R.layout.layout_loading_view, this);
        dots[0] = root.findViewById(R.id.v1);
        dots[1] = root.findViewById(R.id.v2);
        dots[2] = root.findViewById(R.id.v3);
    }

    public void startAnimation() {
        if (animators == null) {
            animators = new AnimatorSet[3];
            // Fixed at three, matching dots and dotDelays.
            for (int i = 0; i < 3; i++) {
                ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(dots[i], "scaleX", 1.f, 1.5f);
                ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(dots[i], "scaleY", 1.f, 1.5f);
                scaleXAnimation.setRepeatMode(ValueAnimator.REVERSE);
                scaleXAnimation.setRepeatCount(ValueAnimator.INFINITE);
                scaleYAnimation.setRepeatMode(ValueAnimator.REVERSE);
                scaleYAnimation.setRepeatCount(ValueAnimator.INFINITE);
                animators[i] = new AnimatorSet();
                // Each scale animator runs 600 ms per direction, so a full grow-and-shrink cycle
                // takes 1200 ms.
                animators[i].setDuration(600);
                // The delay holds back only the first start; the repeating children keep the
                // offset afterwards.
                animators[i].setStartDelay(dotDelays[i]);
                animators[i].play(scaleXAnimation).with(scaleYAnimation);
                animators[i].start();
            }
        }
    }

    public void stopAnimation() {
        if (animators == null) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            animators[i].cancel();
        }
        // Cleared so a later startAnimation rebuilds and restarts the pulse.
        animators = null;
    }

}
