/*
 * Slides a view up into place or back down with a view animation, while its parent's background
 * color fades between two dim colors so the parent acts as a darkening backdrop. Both methods need
 * the target's parent to be a View, because it is cast without a check. slideOut also takes a
 * listener so the caller learns when the exit animation ends.
 */
package com.zenrimex.cyvabex.utils;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;

import com.cyvabex.R;

public class BottomSlideAnimations {

    public static void slideIn(Context context, View targetView) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_slide_in);
        // Keeps the view at the animation's end position after it finishes, instead of letting it
        // snap back.
        animation.setFillAfter(true);
        targetView.setAnimation(animation);
        animation.startNow();

        ObjectAnimator animator = ObjectAnimator.ofInt((View) targetView.getParent(),
                "backgroundColor", new int[]{
                        ContextCompat.getColor(context, R.color.info_dim_light),
                        ContextCompat.getColor(context, R.color.info_dim_dark)
                }
        );
        animator.setDuration(300);
        // ofInt alone would blend the packed color as one plain integer; the ARGB evaluator blends
        // each channel separately, so the fade passes through real in-between colors.
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }

    public static void slideOut(Context context, View targetView,
                                Animation.AnimationListener animationListener) {
        // Clears a slide-in that is still running, so the exit animation replaces it rather than
        // competing with it.
        targetView.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_slide_out);
        animation.setFillAfter(true);
        animation.setAnimationListener(animationListener);
        targetView.setAnimation(animation);
        animation.startNow();

        ObjectAnimator animator = ObjectAnimator.ofInt((View) targetView.getParent(),
                "backgroundColor", new int[]{
                        ContextCompat.getColor(context, R.color.info_dim_dark),
                        ContextCompat.getColor(context, R.color.info_dim_light)
                }
        );
        animator.setDuration(300);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }
}
