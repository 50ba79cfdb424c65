/*
 * Shows an enlarged colour bar image and lets the user drag across it to pick a colour from the
 * bar's pixels. showColorBar creates the child views on first use: a rounded CardView holding the
 * bar image, a ColorCircleSelectorView, and a drip ImageView. It then loads the bar for the given
 * index, samples the colour under the start point and places the indicator there. Down and move
 * events clamp the finger to the bar, sample the pixel and move the indicator and tinted drip; up
 * only reports the sampled colour to OnColorFinishListener. handleTouch reads views and the bitmap
 * that showColorBar creates, so showColorBar must run first, and its padding and corner radius
 * come from getWidth on that first call.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapLoader;

/**
 * 颜色选择的整理手势
 */
public class LinearRectColorSelectFrame extends FrameLayout {
    /**
     * -1 means the padding is not computed yet; setup fills both values once from the width and
     * never recomputes them.
     */
    private int leftPadding = -1;
    private int rightPadding = -1;
    /**
     * Last sampled pixel, as an ARGB int.
     */
    private int currentColor = Color.WHITE;

    private ColorCircleSelectorView selectorView;// 颜色指示器
    private OnColorFinishListener colorFinishListener;// 选择颜色监听

    // 水滴
    private ImageView dripView;// 水滴背景和前景颜色
    private BitmapDrawable dripDrawable;// 画水滴背景和颜色图
    private int dripWidth;
    private int dripHeight;
    /**
     * Gap between the top of the indicator and the bottom of the drip.
     */
    private int dripOffset;// 水滴往上偏移的距离

    /**
     * Index of the bar now held in colorBarBitmap; -1 forces a load on the first call.
     */
    private int barIndex = -1;

    private ImageView imageView;// 颜色条
    private Bitmap colorBarBitmap;//原图

    private float selectorRadius;//指示器半径
    /**
     * Swatch size (32dp) that setup uses to derive the side padding.
     */
    private int swatchSize;// 颜色块view,用于高度的计算

    public LinearRectColorSelectFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        dripOffset = DensityUtils.dpToPx(context, 8);
        swatchSize = DensityUtils.dpToPx(getContext(), 32);
    }

    public LinearRectColorSelectFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnColorChangeListener(OnColorFinishListener listener) {
        this.colorFinishListener = listener;
    }

    /**
     * 设置颜色条到此处，及其颜色
     */
    public void showColorBar(int barIndex, Point colorBarPoint) {
        setup(getContext(), barIndex);
        // Samples before moving, so the indicator and drip are drawn in the new colour.
        this.currentColor = pickColor(colorBarPoint.x, colorBarPoint.y);
        moveSelector(colorBarPoint.x, colorBarPoint.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                handleTouch(ev);
            }
            // Down, move and up are consumed. Cancel and other actions go to the default handler,
            // so a cancel neither reports a colour nor moves the indicator.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    // 初始化相关View
    private void setup(Context context, int barIndex) {
        // Reuses the cached bitmap when the bar index has not changed.
        colorBarBitmap = loadColorBar(context, barIndex);

        if (leftPadding == -1) {
            // Same formula as ColorSelectRelativeLayout's measure: each side gap is (width - 9
            // swatches) / 6. For example, width 1080 with 96px swatches gives 36px on each side.
            leftPadding = rightPadding = (getWidth() - swatchSize * 9) / 6;
        }

        if (AndroidVersion.isApi17OrLater()) {
            this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);// 防止区域布局被侦测
        }

        // 放置背景和前景源图, 然后根据图片染色
        if (dripDrawable == null) {
            // The drip source is decoded once; its size sets the drip offsets in moveSelector.
            Bitmap source = BitmapLoader.decodeResource(context, getResources(), R.drawable.ic_drip_2);
            this.dripWidth = source.getWidth();
            this.dripHeight = source.getHeight();
            dripDrawable = new BitmapDrawable(context.getResources(), source);
        }

        // 颜色条
        if (imageView == null) {
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Scales the 8dp corner radius by displayed bar width over bitmap width, multiplying
            // before dividing. For example, 24px radius with a 1008px bar over a 504px bitmap
            // gives 48px.
            int radius = DensityUtils.dpToPx(context, 8) * (getWidth() - leftPadding - rightPadding)
                    / colorBarBitmap.getWidth();

            CardView cardView = new CardView(context);
            cardView.setRadius(radius);
            // Zero elevation, so the card casts no shadow.
            cardView.setCardElevation(0);
            cardView.addView(imageView, imageParams);

            FrameLayout.LayoutParams cardViewParams =
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            cardViewParams.leftMargin = leftPadding;
            cardViewParams.rightMargin = rightPadding;
            addView(cardView, cardViewParams);
        }

        // 设置颜色条
        imageView.setImageBitmap(colorBarBitmap);

        // 指示器
        if (selectorView == null) {
            FrameLayout.LayoutParams selectorParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The selector fills the frame, so its point uses frame coordinates, the same as touch
            // x and y.
            selectorView = new ColorCircleSelectorView(context);
            selectorRadius = selectorView.getSelectorRadius();
            addView(selectorView, selectorParams);
        }

        // 水滴view
        if (dripView == null) {
            FrameLayout.LayoutParams dripParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            dripView = new ImageView(context);
            dripView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // On API 23+ the drip keeps a fixed ic_drip_1 background with a foreground that can be
            // tinted. View foregrounds need API 23, so on older versions the tinted drawable is
            // the only background.
            if (AndroidVersion.isApi23OrLater()) {
                dripView.setBackgroundResource(R.drawable.ic_drip_1);// 底一层
                dripView.setForeground(dripDrawable);// 上一层可以自定义颜色
            } else {
                dripView.setBackground(dripDrawable);
            }

            addView(dripView, dripParams);
        }
    }

    private Bitmap loadColorBar(Context context, int barIndex) {
        // Same index: the cached bitmap is returned and nothing is decoded.
        if (this.barIndex == barIndex) return colorBarBitmap;
        else this.barIndex = barIndex;
        int boardResId;
        switch (barIndex) {
            case 0:
                boardResId = R.drawable.color_bar_1;
                break;
            case 1:
                boardResId = R.drawable.color_bar_2;
                break;
            case 2:
                boardResId = R.drawable.color_bar_3;
                break;
            // Any unknown index falls back to the first bar.
            default:
                boardResId = R.drawable.color_bar_1;
                break;
        }
        return BitmapLoader.decodeResource(context, getResources(), boardResId);
    }

    private void handleTouch(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        // These bounds keep the whole indicator circle inside the bar. maxX subtracts leftPadding,
        // which setup makes equal to rightPadding.
        float minX = selectorRadius + leftPadding;// 最小比例
        float maxX = getWidth() - selectorRadius - leftPadding;// 最大比例,这里充值view宽度设置未match_parent-padding
        float minY = selectorRadius;
        float maxY = getHeight() - selectorRadius;

        // 校正最小最大值
        if (x < minX) {
            x = minX;
        } else if (x > maxX) {
            x = maxX;
        }
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }

        // The colour is sampled for every handled action, including up.
        this.currentColor = pickColor(x, y);

        // On up only the last sampled colour is reported; the indicator stays where the last move
        // put it.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // 手指离开
            if (colorFinishListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                colorFinishListener.onColorFinish(this.currentColor);
            }
        } else {
            moveSelector(x, y);
        }
    }


    /**
     * 转换可以被ImageView控制的X坐标
     *
     * @param x 指示器实际X坐标坐标
     */
    private float toBitmapX(float x) {
        // Removes the left padding, then scales view pixels to bitmap pixels. Before the bar is laid
        // out its width is taken from this frame; if that is zero too, the value is returned unscaled.
        float _x = x - leftPadding;
        int w = imageView.getWidth() == 0 ? getWidth() - leftPadding - rightPadding : imageView.getWidth();
        return w <= 0 ? _x : _x * colorBarBitmap.getWidth() / w;
    }

    /**
     * 转换可以被ImageView控制的Y坐标
     *
     * @param y 指示器实际Y坐标
     */
    private float toBitmapY(float y) {
        // No vertical padding, so y scales directly; for example, y 60 in a 120px-tall view over a
        // 40px-tall bitmap maps to row 20.
        int h = imageView.getHeight() == 0 ? getHeight() : imageView.getHeight();
        return h <= 0 ? y : y * colorBarBitmap.getHeight() / h;
    }

    private int pickColor(float x, float y) {
        float _x = toBitmapX(x);
        float _y = toBitmapY(y);

        // Clamps to the last valid pixel and to zero, since Bitmap.getPixel throws for coordinates
        // outside the bitmap.
        _x = _x >= colorBarBitmap.getWidth() ? colorBarBitmap.getWidth() - 1 : _x;
        _x = _x < 0 ? 0 : _x;
        _y = _y >= colorBarBitmap.getHeight() ? colorBarBitmap.getHeight() - 1 : _y;
        _y = _y < 0 ? 0 : _y;

        // The cast truncates, so 19.9 reads column 19.
        return colorBarBitmap.getPixel((int) _x, (int) _y);
    }

    /**
     * 移动指示器以及,x，y为实际显示的坐标
     */
    private void moveSelector(float x, float y) {
        selectorView.setPointPosition(x, y);
        selectorView.setCurrentPointColor(currentColor);

        // 滴水位置
        FrameLayout.LayoutParams dripParams = (FrameLayout.LayoutParams) dripView.getLayoutParams();
        // Centres the drip on x, using integer half-width; the right margin mirrors the left one.
        dripParams.leftMargin = (int) (x - dripWidth / 2);
        dripParams.rightMargin = (int) (getWidth() - x - dripWidth / 2);
        // Puts the drip's bottom selectorRadius + dripOffset above the point, which is dripOffset
        // above the top of the indicator.
        dripParams.topMargin = (int) (y - dripHeight - selectorRadius - dripOffset);
        dripView.setLayoutParams(dripParams);

        // 滴水颜色
        Drawable tinted = DrawableTintUtils.tintDrawable(dripDrawable, currentColor);
        // The tinted drawable replaces the foreground on API 23+ and the background on older
        // versions, matching how setup layered it.
        if (AndroidVersion.isApi23OrLater()) {
            dripView.setForeground(tinted);
        } else {
            dripView.setBackground(tinted);
        }
    }

    /**
     * Called when a drag ends with an up, with the sampled ARGB colour.
     */
    public interface OnColorFinishListener {
        void onColorFinish(int color);
    }
}
