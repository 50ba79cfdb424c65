/*
 * Draws the indicator circle at a point that can be moved: a white outer disc, with an inner disc
 * in the chosen colour on top, leaving a white ring as the border. setPointPosition moves it and
 * setCurrentPointColor recolours it, and both trigger a redraw. getSelectorRadius lets a parent
 * keep the whole circle inside its bounds.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.zenrimex.cyvabex.utils.DensityUtils;

/**
 * 选择颜色后的指示view
 */
public class ColorCircleSelectorView extends View {
    /**
     * Centre in this view's own coordinates; it stays at (0,0) until setPointPosition is called.
     */
    private PointF point;

    private Paint fillPaint;// 填充颜色画笔
    private Paint borderPaint;// 边框画笔

    private float radius;// 半径
    private float borderWidth;// 边框宽度

    public ColorCircleSelectorView(Context context) {
        this(context, null);
    }

    public ColorCircleSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCircleSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        point = new PointF();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        // The border is a filled disc, not a stroke; the smaller fill disc drawn over it hides all
        // but the outer ring.
        borderPaint.setStyle(Paint.Style.FILL);

        radius = DensityUtils.dpToPx(context, 6);
        borderWidth = DensityUtils.dpToPx(context, 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(point.x, point.y, radius, borderPaint);
        // The inner radius is radius minus borderWidth, so with 6dp and 2dp a 2dp white ring
        // surrounds a 4dp coloured disc.
        canvas.drawCircle(point.x, point.y, radius - borderWidth, fillPaint);
    }

    public float getSelectorRadius() {
        return radius;
    }

    public void setPointPosition(float x, float y) {
        point.x = x;
        point.y = y;
        invalidate();
    }

    public void setCurrentPointColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }
}
