/*
 * Drives a looping pager of Lottie animations with a caption under each. Every view holder reports
 * when its animation finishes through the listener passed to the constructor. The item at adapter
 * position 1 starts playing when it is first bound. After that, setPlayingPosition moves playback
 * from the previously recorded page to the new one.
 */
package com.zenrimex.cyvabex.login.launchanimation;

import android.animation.Animator;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.view.loopviewpager2.LoopViewPager2Adapter;
import com.cyvabex.R;

import java.util.List;

public class LaunchAnimationViewPagerAdapter extends LoopViewPager2Adapter {

    /**
     * Adapter position whose animation was last started through setPlayingPosition; -1 means no
     * call has happened yet, which is what allows autoplay during binding.
     */
    private int selectedPosition = -1;
    private ItemAnimationEndListener animationEndListener;

    public LaunchAnimationViewPagerAdapter(List<LaunchAnimationItem> data,ItemAnimationEndListener itemAnimationEndListener) {
        super(R.layout.itemLaunchAnimation, data);
        this.animationEndListener = itemAnimationEndListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The listener is attached once per holder at creation rather than in bindItem, so
        // rebinding a recycled holder does not stack duplicate listeners.
        holder.<LottieAnimationView>getView(R.id.lottieView).addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
            }

            // Both onAnimationEnd overloads forward to the listener, so whichever one the animator
            // invokes still produces the callback.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationEndListener != null) {
                    animationEndListener.onItemAnimationEnd();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                if (animationEndListener != null) {
                    animationEndListener.onItemAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (LaunchAnimationItem) item);
    }

    protected void bindItem(BaseViewHolder holder, LaunchAnimationItem item) {
        holder.<LottieAnimationView>getView(R.id.lottieView).setAnimation(item.getAnimation());
        holder.setText(R.id.tvLaunchText, item.getText());
        // The autoplay only happens while selectedPosition is still -1. For example, the first
        // bind of the holder at position 1 plays, but once setPlayingPosition(2) has run,
        // rebinding position 1 does not start it.
        if (selectedPosition == -1 && holder.getAdapterPosition() == 1) {
            holder.<LottieAnimationView>getView(R.id.lottieView).playAnimation();
        }
    }

    /**
     * A repeat of the current position is ignored. Otherwise cancelAnimation() goes to the old view and playAnimation() to
     * the new one. Either call is skipped when getViewByPosition returns null, but the position is
     * still recorded.
     */
    public void setPlayingPosition(int position) {
        if (position == selectedPosition && selectedPosition != -1) {
            return;
        }
        if (selectedPosition != -1 && getViewByPosition(selectedPosition, R.id.lottieView) != null) {
            ((LottieAnimationView) getViewByPosition(selectedPosition, R.id.lottieView)).cancelAnimation();
        }
        if (getViewByPosition(position, R.id.lottieView) != null) {
            ((LottieAnimationView) getViewByPosition(position, R.id.lottieView)).playAnimation();
        }
        // The position is recorded even when neither view was found, so a later call cancels at
        // this position and a repeat is ignored.
        selectedPosition = position;
    }

    public interface ItemAnimationEndListener{
        void onItemAnimationEnd();
    }
}
