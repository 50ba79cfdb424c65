package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.cyvabex.R;

public class AudioTextView extends VectorCompatTextView {

    private static final int[] VOICE_ANIMATION_ICONS = {
            R.drawable.ic_im_voice_animation_three,
            R.drawable.ic_im_voice_animation_one,
            R.drawable.ic_im_voice_animation_two,
    };

    private final Drawable[] drawableCache = new Drawable[3];
    private int tintColor;
    private int currentFrame = -1;

    private Runnable frameRunnable = () -> nextFrame();

    private boolean running;

    public AudioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    private void nextFrame() {
        int nextFrame = (currentFrame + 1) % VOICE_ANIMATION_ICONS.length;
        showFrame(nextFrame);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AudioTextView, defStyle, 0);
        try {
            tintColor = ta.getColor(R.styleable.AudioTextView_tintColor, ContextCompat.getColor(context, R.color.call_log_item_sent_tint_color));
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showFrame(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(frameRunnable);
    }

    public void setRunning(boolean running) {
        if (this.running == running) {
            return;
        }
        removeCallbacks(frameRunnable);
        this.running = running;
        if ((!running && currentFrame != 0) || running) {
            showFrame(0);
        }
    }

    private void showFrame(int index) {
        if (currentFrame != index) {
            currentFrame = index;
            Drawable drawable = drawableCache[index];
            if (drawable == null) {
                drawable = DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(getContext(), VOICE_ANIMATION_ICONS[index]), tintColor);
                drawableCache[index] = drawable;
            }
            setDrawableStart(drawable);
        }
        // schedule the next frame only while running and attached
        if (running && ViewCompat.isAttachedToWindow(this)) {
            postDelayed(frameRunnable, 250);
        }
    }
}
