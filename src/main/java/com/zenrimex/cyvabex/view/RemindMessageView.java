/*
 * Draws a speech bubble: a filled pill-shaped rectangle with a small triangle pointing down from
 * the middle of its lower edge, and the message text centred inside the rectangle. The constructor
 * reads sizes, colours and text from XML attributes. When the size is wrap_content or forceMeasure
 * is set, onMeasure derives the size from the text and those attributes. onSizeChanged stores the
 * laid-out size that onDraw builds every shape from. The chainable setters change a field and
 * request a new layout and/or redraw, and only the message survives instance-state saving.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

/**
 * 气泡消息控件
 */
public class RemindMessageView extends View {

    /**
     * One fill paint is used for both the rectangle and the triangle, so the two shapes read as a
     * single shape of roundColor.
     */
    private Paint bgPaint;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Laid-out size copied in onSizeChanged; onDraw reads only these, so nothing is placed
     * correctly before the first layout.
     */
    private int height;
    private int width;

    /**
     * Reused on every draw and reset before it is rebuilt, so no Path is allocated in onDraw.
     */
    private Path trianglePath;
    // 三角形边长
    private float triangleLength;
    // 矩形角的半径
    private float roundRadius;
    // 文字颜色
    private int messageTextColor;
    // 背景颜色
    private int roundColor;
    // 文字大小
    private float messageTextSize;
    private Paint textPaint;
    private String message;
    private RectF bounds;
    /**
     * When true, onMeasure sizes both dimensions from the content whatever mode the parent passes;
     * when false, only AT_MOST (wrap_content) is overridden.
     */
    private boolean forceMeasure;
    // 底部偏移量
    private int offset;


    public RemindMessageView(Context context) {
        this(context, null);
    }

    public RemindMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemindMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The fallback values given to getDimension are returned as they are, so they count as
        // pixels, not dp; the TypedArray must be recycled only after every read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RemindMessageView, defStyleAttr, 0);
        // 三角形边长
        triangleLength = typedArray.getDimension(R.styleable.RemindMessageView_triangleLength, 10f);
        // 文本大小
        messageTextSize = typedArray.getDimension(R.styleable.RemindMessageView_messageTextSize, 12f);
        // 边角半径
        roundRadius = typedArray.getDimension(R.styleable.RemindMessageView_roundRadius, 20f);
        // 文本内容
        message = typedArray.getString(R.styleable.RemindMessageView_messageContext);
        // 文本颜色
        messageTextColor = typedArray.getColor(R.styleable.RemindMessageView_messageTextColor, Color.WHITE);
        // 背景颜色
        roundColor = typedArray.getColor(R.styleable.RemindMessageView_roundColor, Color.RED);
        typedArray.recycle();

        // 两图衔接偏移
        offset = DensityUtils.dpToPx(context, 2f);

        initPaints();
    }

    /**
     * Paints are created once; colours and text size are applied from the fields in onDraw, so a
     * setter takes effect on the next draw without touching the paints.
     */
    private void initPaints() {
        //绘制背景
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        //设置抗锯齿
        bgPaint.setAntiAlias(true);

        bounds = new RectF();

        // 绘制文字
        textPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        // 设置抗锯齿
        textPaint.setAntiAlias(true);
        // 设置文字对齐方式
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 画布抗锯齿与位图过滤
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // 绘制三角形
        trianglePath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw depends on these values for the rectangle, triangle and text position.
        height = h;
        width = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Turns a wrap_content or forced size into an EXACTLY spec built from the content before
        // handing it to View's default measuring.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 宽度
        if (widthMode == MeasureSpec.AT_MOST || forceMeasure) {
            // textPaint needs its size here to measure the text. onDraw applies it again for
            // drawing.
            textPaint.setTextSize(messageTextSize);
            int textWidth = TextUtils.isEmpty(message) ? 0 : (int) textPaint.measureText(message);
            // The width never drops below the corner diameter: with roundRadius 20 and no padding,
            // 30 px of text gives width 40, while 100 px of text gives 100 plus the horizontal
            // padding.
            if (textWidth <= (roundRadius * 2) - getPaddingLeft() - getPaddingRight()) {
                textWidth = (int) (roundRadius * 2);
            } else {
                textWidth += getPaddingLeft() + getPaddingRight();
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY);
        }

        // 高度
        if (heightMode == MeasureSpec.AT_MOST || forceMeasure) {

            // Height is the rectangle diameter plus the height of an equilateral triangle of side
            // triangleLength, less the overlap offset; with radius 20, side 10 and offset 2 that
            // is 40 + 8.66 - 2 = 46 after truncation.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (roundRadius * 2
                    + Math.sqrt(Math.pow(triangleLength, 2) - Math.pow(triangleLength / 2, 2))
                    - offset
            ), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas from
        // here on.
        canvas.setDrawFilter(drawFilter);
        bgPaint.setColor(roundColor);
        textPaint.setColor(messageTextColor);
        textPaint.setTextSize(messageTextSize);

        // 绘制圆角矩形
        float bottom = height - triangleLength + offset;
        // The rectangle stops triangleLength above the view bottom, pushed down by offset, and its
        // corner radius is half its height so the ends are semicircles; height 46, side 10 and
        // offset 2 give bottom 38 and radius 19.
        bounds.set(0, 0, width, bottom);
        canvas.drawRoundRect(bounds, bottom / 2, bottom / 2, bgPaint);


        // 绘制下面的三角形
        trianglePath.reset();
        // The triangle base sits offset above the rectangle's lower edge, so the two shapes
        // overlap and no seam shows. The apex reaches the view bottom, which makes the triangle
        // triangleLength tall: base at 36 and apex at 46 in the example above.
        trianglePath.moveTo(width / 2f - triangleLength / 2, bottom - offset);
        trianglePath.lineTo(width / 2f + triangleLength / 2, bottom - offset);
        trianglePath.lineTo(width / 2f, height);

        canvas.drawPath(trianglePath, bgPaint);

        //绘制文字
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottomFontMetrics = fontMetrics.bottom;
        // Puts the midpoint of the font's top-to-bottom extent on the rectangle's centre; top is
        // negative, so top -12 and bottom 3 give a baseline 4.5 px below centreY.
        int dy = (int) (bounds.centerY() - top / 2 - bottomFontMetrics / 2);
        if (message != null) {
            canvas.drawText(message, bounds.centerX(), dy, textPaint);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the message is saved; every size and colour comes back from XML attributes when the
        // view is recreated.
        Parcelable superState = super.onSaveInstanceState();
        SaveState state = new SaveState(superState);
        state.message = message;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a SaveState is passed straight to View unchanged.
        if (!(state instanceof SaveState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SaveState saveState = (SaveState) state;
        super.onRestoreInstanceState(saveState.getSuperState());
        message = saveState.message;
    }

    //---------------------- public ----------------------//


    public RemindMessageView setMessage(String message) {
        // requestLayout is needed because the measured width depends on the text, and
        // postInvalidate can be called from any thread.
        this.message = message;
        requestLayout();
        postInvalidate();
        return this;
    }

    public RemindMessageView setTriangleLength(float triangleLength) {
        this.triangleLength = triangleLength;
        requestLayout();
        postInvalidate();
        return this;
    }

    public RemindMessageView setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        requestLayout();
        postInvalidate();
        return this;
    }

    public RemindMessageView setMessageTextSize(float messageTextSize) {
        this.messageTextSize = messageTextSize;
        requestLayout();
        postInvalidate();
        return this;
    }

    public RemindMessageView setRoundColor(int roundColor) {
        // Colour does not change the size, so only a redraw is requested.
        this.roundColor = roundColor;
        postInvalidate();
        return this;
    }

    /**
     * 视区大小就当前内容强制计算
     */
    public RemindMessageView setForceMeasure(boolean check) {
        // Only stores the flag; it is read at the next measure pass.
        forceMeasure = check;
        return this;
    }

    /**
     * Carries the message through the saved-state Parcel on top of View's own state.
     */
    private static class SaveState extends BaseSavedState {
        private String message;

        SaveState(Parcelable superState) {
            super(superState);
        }

        private SaveState(Parcel in) {
            super(in);
            // Must read in the same order writeToParcel writes: the superclass state first, then
            // the message string.
            message = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(message);
        }

        public static final Parcelable.Creator<SaveState> CREATOR = new Creator<SaveState>() {
            @Override
            public SaveState createFromParcel(Parcel source) {
                return new SaveState(source);
            }

            @Override
            public SaveState[] newArray(int size) {
                return new SaveState[size];
            }
        };

    }
}
