package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A round image made of up to several drawables: one fills the circle, two share it side by
 * side, more share it in equal slices. An optional number is drawn at the bottom. The set* calls
 * return the view for chaining; apply() lays it out again with the new sizes.
 */
public class MultipleImageView extends View {

    private final List<Drawable> drawables = new ArrayList<>();
    private final Path clipPath = new Path();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int imageSize;
    private boolean bottomTextVisible;
    private String bottomText;

    public MultipleImageView(Context context) {
        this(context, null);
    }

    public MultipleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Puts the drawable in the slot; a slot past the end is added after the last one.
     */
    public void setDrawable(int index, Drawable drawable) {
        if (index < drawables.size()) {
            drawables.set(index, drawable);
        } else {
            drawables.add(drawable);
        }
        invalidate();
    }

    /**
     * The drawable of the first slot, or null when nothing was set.
     */
    public Drawable getDrawable() {
        return drawables.isEmpty() ? null : drawables.get(0);
    }

    public int getNumberOfDrawables() {
        return drawables.size();
    }

    public void removeDrawable(int index) {
        if (index >= 0 && index < drawables.size()) {
            drawables.remove(index);
            invalidate();
        }
    }

    public MultipleImageView setImageSize(int imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public MultipleImageView setBottomTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        return this;
    }

    public MultipleImageView setBottomTextVisible(boolean visible) {
        this.bottomTextVisible = visible;
        return this;
    }

    public void setBottomText(int pos) {
        this.bottomText = String.valueOf(pos);
        invalidate();
    }

    public void apply() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (imageSize > 0) {
            setMeasuredDimension(resolveSize(imageSize, widthMeasureSpec), resolveSize(imageSize, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int count = drawables.size();
        if (width == 0 || height == 0) {
            return;
        }
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        for (int i = 0; i < count; i++) {
            Drawable drawable = drawables.get(i);
            if (drawable == null) {
                continue;
            }
            int left = width * i / count;
            int right = width * (i + 1) / count;
            canvas.save();
            canvas.clipRect(left, 0, right, height);
            // Each slice shows the middle of its drawable at full height.
            int sliceCenter = (left + right) / 2;
            drawable.setBounds(sliceCenter - height / 2, 0, sliceCenter + height / 2, height);
            drawable.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        if (bottomTextVisible && bottomText != null) {
            canvas.drawText(bottomText, width / 2f, height - textPaint.descent(), textPaint);
        }
    }
}
