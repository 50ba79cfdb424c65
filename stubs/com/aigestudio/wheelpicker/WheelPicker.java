// Stand-in for WheelPicker (cn.aigestudio.wheelpicker:WheelPicker, not served here):
// com.aigestudio.wheelpicker.WheelPicker, as the app calls it. A view that shows its selected item; a
// vertical swipe moves the selection by one item (wrapping when cyclic) and tells the listener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    private final Paint mPaint;
    private List mData = new ArrayList();
    private int mSelectedItemPosition;
    private int mCurrentItemPosition;
    private int mItemAlign = ALIGN_CENTER;
    private boolean isCyclic;
    private float mDownY;
    private OnItemSelectedListener mOnItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
    }

    public List getData() {
        return mData;
    }

    public void setData(List data) {
        if (data == null) {
            throw new NullPointerException("WheelPicker's data can not be null!");
        }
        mData = data;
        if (mSelectedItemPosition > data.size() - 1 || mCurrentItemPosition > data.size() - 1) {
            mSelectedItemPosition = mCurrentItemPosition = Math.max(data.size() - 1, 0);
        } else {
            mSelectedItemPosition = mCurrentItemPosition;
        }
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        position = Math.min(position, mData.size() - 1);
        position = Math.max(position, 0);
        mSelectedItemPosition = position;
        mCurrentItemPosition = position;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return mCurrentItemPosition;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setItemAlign(int align) {
        mItemAlign = align;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Unlike the library, which follows the finger and flings, this stub acts only on release: a
     * vertical travel of more than a sixth of the view height moves the selection by one item,
     * upward to the next. A shorter travel or an empty list changes nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - mDownY;
                if (Math.abs(dy) > getHeight() / 6f && !mData.isEmpty()) {
                    scrollBy(dy < 0 ? 1 : -1);
                }
                return true;
            default:
                return true;
        }
    }

    private void scrollBy(int step) {
        int size = mData.size();
        int position = mCurrentItemPosition + step;
        if (isCyclic) {
            position = (position % size + size) % size;
        } else if (position < 0 || position >= size) {
            return;
        }
        mCurrentItemPosition = position;
        mSelectedItemPosition = position;
        invalidate();
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(this, mData.get(position), position);
        }
    }

    /**
     * Only the current item is drawn, centred vertically in 18sp text, where the library draws a
     * column of neighbouring items around it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        String text = String.valueOf(mData.get(mCurrentItemPosition));
        float width = mPaint.measureText(text);
        float x;
        switch (mItemAlign) {
            case ALIGN_LEFT:
                x = getPaddingLeft();
                break;
            case ALIGN_RIGHT:
                x = getWidth() - getPaddingRight() - width;
                break;
            default:
                x = (getWidth() - width) / 2f;
                break;
        }
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(text, x, y, mPaint);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
