package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * One colour of the doodle colour rows: a filled circle of the given diameter in the middle of
 * the view. colorRes is a colour resource id.
 */
public class ColorSwatchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public ColorSwatchView(Context context, int size, int colorRes) {
        super(context);
        this.size = size;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
    }
}
