/*
 * Presents a subclass fragment inside R.id.fragment of the activity_info layout as a sheet. On
 * creation the container slides in from the bottom while its parent's background fades from the
 * light to the dark dim color over 300 ms. Back, up or a tap on R.id.layout_dismiss plays the
 * reverse before finishing. The title is empty, theming and Realm are off, and finish suppresses
 * the window transition.
 */
package com.zenrimex.cyvabex.base;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvabex.R;

public abstract class BaseDialogActivity extends BaseActivity {
    @BindView(R.id.fragment)
    View container;

    /**
     * setFillAfter keeps the container at the animation's end position. ArgbEvaluator makes the
     * ofInt animator blend the two colors per channel instead of as plain integers.
     */
    private void animateIn() {
        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_in);
        inAnim.setFillAfter(true);
        container.setAnimation(inAnim);
        //开启动画
        inAnim.startNow();

        ObjectAnimator animator = ObjectAnimator.ofInt(
                ((View) container.getParent()),
                "backgroundColor",
                ContextCompat.getColor(this, R.color.info_dim_light),
                ContextCompat.getColor(this, R.color.info_dim_dark)
        );
        animator.setDuration(300);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }

    private void animateOut() {
        // Drops the in-animation, still attached with fill-after, before the out-animation
        // replaces it.
        container.clearAnimation();
        Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_out);
        outAnim.setFillAfter(true);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // finish waits for the slide-out to end, so the dismissal stays visible.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.setAnimation(outAnim);
        //开启动画
        outAnim.startNow();
        ObjectAnimator animator = ObjectAnimator.ofInt(
                ((View) container.getParent()),
                "backgroundColor",
                ContextCompat.getColor(this, R.color.info_dim_dark),
                ContextCompat.getColor(this, R.color.info_dim_light)
        );
        animator.setDuration(300);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_info;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animateIn();

        // On re-creation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // Add the content fragment on first creation
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, getContentFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; the activity closes through animateOut's listener.
        animateOut();
    }

    @Override
    public void finish() {
        super.finish();
        // No window animations are played, since the slide-out has already run.
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.layout_dismiss)
    void dismiss() {
        onBackPressed();
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    protected abstract Fragment getContentFragment();
}
