/*
 * Swaps the button's text for a rotating arc drawn as its top compound drawable, then restores the
 * text and enabled state afterwards. showLoading saves the text and enabled state and starts an
 * endless animator that turns the private Spinner drawable; hideLoading stops the animator and
 * restores both. setEnabled calls that arrive while loading only update the saved state, which is
 * why the class itself calls super.setEnabled.
 */
package com.zenrimex.cyvabex.view.progressbtn;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import com.zenrimex.cyvabex.utils.DensityUtils;

/**
 * A button that can show a spinner in place of its text while an action runs; it can't be
 * clicked meanwhile.
 */
public class LoadingButton extends AppCompatButton {
    private CharSequence savedText;
    private boolean savedEnabled;
    private boolean loading;
    private ValueAnimator animator;

    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLoading() {
        return loading;
    }

    public void showLoading() {
        showLoading(getCurrentTextColor());
    }

    /**
     * Replaces the text with a spinner drawn in color.
     */
    public void showLoading(int color) {
        // Repeated calls are ignored, so the saved text is never overwritten with the empty text.
        if (loading) {
            return;
        }
        loading = true;
        savedText = getText();
        savedEnabled = isEnabled();
        setText("");
        super.setEnabled(false);
        // Stroke of 2 dp and a size of 20 dp, converted to pixels for this screen.
        Spinner spinner = new Spinner(color, DensityUtils.dpToPx(getContext(), 2f));
        int size = DensityUtils.dpToPx(getContext(), 20f);
        spinner.setBounds(0, 0, size, size);
        setCompoundDrawables(null, spinner, null, null);
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        // One full turn per second, linear and endless, until hideLoading or detaching cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            spinner.rotation = (float) a.getAnimatedValue();
            // invalidateSelf reaches the button through the drawable callback that
            // setCompoundDrawables installs, so the button redraws on each frame.
            spinner.invalidateSelf();
        });
        animator.start();
    }

    public void hideLoading() {
        if (!loading) {
            return;
        }
        loading = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setCompoundDrawables(null, null, null, null);
        setText(savedText);
        super.setEnabled(savedEnabled);
    }

    /**
     * While loading the new state is kept for when loading ends.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (loading) {
            savedEnabled = enabled;
            return;
        }
        super.setEnabled(enabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the animator stops here; loading stays set, so hideLoading still restores the text
        // and enabled state.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * A three-quarter arc that turns with the animator.
     */
    private static class Spinner extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        float rotation;

        Spinner(int color, int strokeWidth) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            // The oval is inset by half the stroke so the stroke stays inside the bounds: at 20 by
            // 20 px with a 2 px stroke, the oval runs from 1 to 19.
            float inset = paint.getStrokeWidth() / 2;
            oval.set(getBounds());
            oval.inset(inset, inset);
            // Sweeps 270 degrees clockwise, starting at rotation, which is measured from the three
            // o'clock position.
            canvas.drawArc(oval, rotation, 270f, false, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because only the arc's pixels are painted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
