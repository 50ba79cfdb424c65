package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.cyvabex.R;

public class BadgeView extends AppCompatTextView {
    private int dotColor;
    private float density;
    private int badgePadding;
    private int badgeMinPadding;
    private int badgeOffset;
    private int paddingHorizontal;
    private int textInset;

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        dotColor = ContextCompat.getColor(getContext(), R.color.color_unread_dot);
        density = getContext().getResources().getDisplayMetrics().density;
        badgePadding = (int) (3.5f * density);
        badgeMinPadding = (int) (1.75f * density);
        badgeOffset = (int) (0f * density);
        paddingHorizontal = (int) (2 * badgePadding);
        float ts = getTextSize();
        float d = Math.abs(ts - ts / 4);
        textInset = (int) (d / 2f);
        setPadding(paddingHorizontal + textInset, 0, paddingHorizontal + textInset, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground(w, h);
    }

    private void updateBackground(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        CharSequence t = getText();
        if (t == null) {
            return;
        }
        if (t.length() > 1) {
            final RoundRectDrawable d = new RoundRectDrawable();
            setLayerType(LAYER_TYPE_SOFTWARE, d.getPaint());
            d.getPaint().setColor(dotColor);
            ViewCompat.setBackground(this, d);
        } else {
            int size = Math.max(width, height);
            size -= (int) (2 * badgePadding);
            ShapeDrawable shape = new ShapeDrawable(new CircleShape(size));
            setLayerType(LAYER_TYPE_SOFTWARE, shape.getPaint());
            shape.getPaint().setColor(dotColor);
            ViewCompat.setBackground(this, shape);
        }
    }

    public void setBadgeCount(long count) {
        if (count > 0 && count <= 99) {
            setText(String.valueOf(count));
        } else if (count > 99) {
            setText("99+");
        } else if (count <= 0) {
            setText("");
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        dotColor = color;
        updateBackground(getWidth(), getHeight());
    }

    private class CircleShape extends OvalShape {

        CircleShape(int size) {
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            int viewWidth = BadgeView.this.getWidth();
            int viewHeight = BadgeView.this.getHeight();
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (float) (viewHeight / 2), paint);
        }
    }


    class RoundRectDrawable extends Drawable {
        private RectF rect;
        private final Paint paint = new Paint();

        public Paint getPaint() {
            return paint;
        }

        RoundRectDrawable() {
            super();
            paint.setAntiAlias(true);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            if (rect == null) {
                rect = new RectF(left + textInset, top, right - textInset, bottom);
            } else {
                rect.set(left + textInset, top, right - textInset, bottom);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            final float r = (float) (0.5 * rect.bottom);
            canvas.drawRoundRect(rect, r, r, paint);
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
            return PixelFormat.TRANSPARENT;
        }
    }
}
