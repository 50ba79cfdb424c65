/*
 * Two-state close button: a collapsed icon, and an expanded text label revealed by a 200 ms scaleX
 * animation. The first click expands; a click while the label is visible calls OnCloseListener and
 * snaps back to the icon without animating. tryCollapse animates back for callers, and onMeasure
 * sizes the view to the larger child plus padding.
 */
package com.zenrimex.cyvabex.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

public class CloseView extends FrameLayout implements View.OnClickListener {

    @BindView(R.id.expanded)
    TextView expanded;

    @BindView(R.id.collapsed)
    ImageView collapsed;

    private ObjectAnimator expandAnimator;
    private ObjectAnimator collapseAnimator;

    private OnCloseListener closeListener;

    public interface OnCloseListener {
        void onClose();
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public CloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @Override
    public void onClick(View v) {
        // isExpanded is also true during a collapse animation, because its start makes the label
        // visible, so a click then closes as well.
        if (isExpanded()) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            resetState();
        } else {
            expand();
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_clear_view, this);
        ButterKnife.bind(this);
        setOnClickListener(this);
        // Starts collapsed: the icon is visible, and the label is invisible but still measured.
        collapsed.setVisibility(VISIBLE);
        expanded.setVisibility(INVISIBLE);
    }

    public boolean tryCollapse() {
        // Counts as open when the label shows or the icon is hidden, as during an animation;
        // returns true when it asked for a collapse.
        if (getVisibility() == VISIBLE && (expanded.getVisibility() == VISIBLE || collapsed.getVisibility() != VISIBLE)) {
            collapse();
            return true;
        }
        return false;
    }

    public void resetState() {
        // Uses the same open test as tryCollapse, but swaps the visibilities at once without
        // animating.
        if (getVisibility() == VISIBLE && (expanded.getVisibility() == VISIBLE || collapsed.getVisibility() != VISIBLE)) {
            expanded.setVisibility(INVISIBLE);
            collapsed.setVisibility(VISIBLE);
        }
    }

    public boolean isExpanded() {
        return expanded.getVisibility() == VISIBLE;
    }

    private void expand() {
        // A running expansion is not restarted; a new animator is built for each run.
        if (expandAnimator != null && expandAnimator.isStarted()) return;

        // The scale pivots 52 dp from the label's left edge, so the width grows and shrinks around
        // that point.
        expanded.setPivotX(DensityUtils.dpToPx(getContext(), 52f));
        // Starts at 11/26 of full width and ends at full size. For example, a 104 px label begins
        // 44 px wide.
        expandAnimator = ObjectAnimator.ofFloat(expanded, "scaleX", 11f / 26f, 1f);
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The text stays empty while the width scales and appears only when the expansion
                // ends.
                expanded.setText("");
                expanded.setVisibility(View.VISIBLE);
                collapsed.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                expanded.setText(R.string.Close);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        expandAnimator.setDuration(200);
        expandAnimator.start();
    }

    private void collapse() {
        // Mirror of expand, except that the end listener, not the start, puts the icon back.
        if (collapseAnimator != null && collapseAnimator.isStarted()) return;

        expanded.setPivotX(DensityUtils.dpToPx(getContext(), 52f));
        collapseAnimator = ObjectAnimator.ofFloat(expanded, "scaleX", 1f, 11f / 26f);
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                expanded.setText("");
                expanded.setVisibility(View.VISIBLE);
                collapsed.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                expanded.setVisibility(View.INVISIBLE);
                collapsed.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        collapseAnimator.setDuration(200);
        collapseAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super first measures the children, whose sizes are used below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 正常测量的inner content size
        int wantWidth = Math.max(expanded.getMeasuredWidth(), collapsed.getMeasuredWidth()) +
                (ViewCompat.getPaddingStart(this) + ViewCompat.getPaddingEnd(this));
        int wantHeight = Math.max(expanded.getMeasuredHeight(), collapsed.getMeasuredHeight()) +
                (getPaddingTop() + getPaddingBottom());
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only AT_MOST dimensions are replaced by the wanted size; if neither is AT_MOST, the size
        // from super stays. For example, a 104 px label, a 44 px icon and 8 px start and end
        // padding want 120 px of width.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wantWidth, wantHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wantWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, wantHeight);
        }
    }
}
