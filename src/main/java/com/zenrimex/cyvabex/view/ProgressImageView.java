/*
 * Draws an image clipped to a rounded rectangle, with two optional overlays. One overlay is a dark
 * gradient along the bottom edge, switched on by a layout attribute. The other is a progress veil
 * that shades the part not yet done and prints the percentage in the middle. setProgress and
 * setProgressVisible store their value and ask for a redraw only when the value changes. onDraw
 * reads that state on each pass.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

public class ProgressImageView extends AppCompatImageView {

    private Paint paint;
    private int progress;
    private boolean progressVisible;
    private float cornerRadius;
    private Path clipPath = new Path();
    private RectF viewBounds = new RectF();
    private Rect textBounds = new Rect();
    private boolean shaderEnabled;
    private Rect gradientRect;
    private LinearGradient gradient;
    private int callLogId;

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Draws in software so the Path clip in onDraw also works on API levels whose hardware
        // canvas does not support clipPath.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressImageView);
        // With no attribute the radius is 0 and the corners stay square.
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.ProgressImageView_cornerRadius, 0);
        shaderEnabled = typedArray.getBoolean(R.styleable.ProgressImageView_shaderEnabled, false);
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtils.dpToPx(context, 16));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save here and the restore at the end keep the rounded clip from reaching anything
        // drawn after this view.
        canvas.save();
        clipPath.reset();
        viewBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.addRoundRect(viewBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);

        super.onDraw(canvas);

        if (shaderEnabled) {
            // Built on the first draw with the shader enabled, from the size at that moment, and
            // reused on every later draw.
            if (gradient == null || gradientRect == null) {
                int width = getWidth();
                int height = getHeight();
                // A vertical fade over the bottom 26 dp, from fully transparent at the top to
                // translucent black at the bottom edge.
                gradient = new LinearGradient(0, height - DensityUtils.dpToPx(getContext(), 26), 0, height, Color.parseColor("#00000000"), Color.parseColor("#8c000000"), Shader.TileMode.REPEAT);
                gradientRect = new Rect(0, height - DensityUtils.dpToPx(getContext(), 26), width, height);
            }

            paint.setShader(gradient);
            canvas.drawRect(gradientRect, paint);
            paint.setShader(null);
        }

        if (progressVisible) {
            paint.setColor(Color.parseColor("#70000000"));
            // The shaded part is the share not yet done. For a height of 200 and progress 30, 200
            // * 30 / 100 = 60, so rows 0 to 140 are shaded. The multiplication comes first, so
            // integer division does not round the fraction to 0.
            canvas.drawRect(0, 0, getWidth(), getHeight() - getHeight() * progress / 100, paint);
            paint.setColor(Color.parseColor("#00000000"));
            canvas.drawRect(0, getHeight() - getHeight() * progress / 100, getWidth(), getHeight(), paint);
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setStrokeWidth(2);
            textBounds.setEmpty();
            String progressText = getProgressText();
            paint.getTextBounds(progressText, 0, progressText.length(), textBounds);
            // The x value centres the measured text width. The y value is the vertical centre used
            // as the baseline, so the text sits just above the middle line.
            canvas.drawText(progressText, getWidth() / 2 - textBounds.width() / 2, getHeight() / 2, paint);
        }

        canvas.restore();
    }

    private String getProgressText() {
        StringBuilder builder = new StringBuilder();
        // Progress 42 gives "42%".
        builder.append(progress).append("%");
        return builder.toString();
    }

    public void setCallLogId(int callLogId) {
        if (this.callLogId == callLogId) {
            return;
        }
        this.callLogId = callLogId;
    }

    public void setProgress(int progress) {
        if (this.progress == progress) {
            return;
        }

        this.progress = progress;
        // postInvalidate can be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void setProgressVisible(boolean progressVisible) {
        if (this.progressVisible == progressVisible) {
            return;
        }

        this.progressVisible = progressVisible;
        postInvalidate();
    }
}
