/*
 * Plays a two-second wave animation on an avatar view and, when it ends, sends a wave emoji text
 * to that person through MtcUserManager. A static concurrent map keyed by the person's uid holds
 * each started animator, so a repeat call for the same uid is ignored while its animation runs;
 * the listener removes the entry on end or cancel.
 */
package com.zenrimex.cyvabex.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AvatarWaveAnimator {
    private static Map<String, Animator> runningAnimators = new ConcurrentHashMap<>();

    public static void startWave(View avatarView, final Person person) {
        String uid = person.getUid();
        if (isAnimating(uid)) {
            return;
        }

        // Scale jumps to 1.2 in the first 5% (100 ms of 2000), holds until 95% and returns to 1 at
        // the end.
        PropertyValuesHolder kfnScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.05f, 1.2f),
                Keyframe.ofFloat(0.95f, 1.2f),
                Keyframe.ofFloat(1f, 1f));

        PropertyValuesHolder kfnScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.05f, 1.2f),
                Keyframe.ofFloat(0.95f, 1.2f),
                Keyframe.ofFloat(1f, 1f));

        // Rotation swings between +5 and -5 degrees every 10% of the run, i.e. every 200 ms, and
        // ends at 0.
        PropertyValuesHolder kfnRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, 5f),
                Keyframe.ofFloat(0.2f, -5f),
                Keyframe.ofFloat(0.3f, 5f),
                Keyframe.ofFloat(0.4f, -5f),
                Keyframe.ofFloat(0.5f, 5f),
                Keyframe.ofFloat(0.6f, -5f),
                Keyframe.ofFloat(0.7f, 5f),
                Keyframe.ofFloat(0.8f, -5f),
                Keyframe.ofFloat(0.9f, 5f),
                Keyframe.ofFloat(1f, 0f));

        // The pivot sits at the bottom centre, so the avatar grows and rocks from its base; the
        // view must already be laid out, because a width and height of 0 put the pivot at the
        // top-left corner.
        avatarView.setPivotX(avatarView.getWidth() / 2);
        avatarView.setPivotY(avatarView.getHeight());

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(avatarView, kfnScaleX, kfnScaleY, kfnRotation);
        animator.setDuration(2000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runningAnimators.remove(uid);
                MtcUserManager.sendText(person, "👋", "");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                runningAnimators.remove(uid);
            }
        });
        animator.start();
        runningAnimators.put(uid, animator);
    }

    /**
     * Also checks isRunning, so a map entry whose animator has already stopped does not block a
     * new wave.
     */
    private static boolean isAnimating(String uid) {
        Animator animator = runningAnimators.get(uid);
        return animator != null && animator.isRunning();
    }
}
