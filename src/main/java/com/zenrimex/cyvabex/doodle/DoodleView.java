/*
 * A view that draws into its own offscreen bitmap of the given size and copies that bitmap to the
 * screen in onDraw. drawImage, drawPath and drawPoint paint into the bitmap through a private
 * Canvas and then request a redraw, and clear erases it. onMeasure makes the view a square on the
 * longer side, and onLayout shifts it so the square is centred on the screen in either
 * orientation.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;

import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.UiUtils;

public class DoodleView extends View {

    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * Adds anti-aliasing and bitmap filtering to both the offscreen canvas and the screen canvas
     * in onDraw.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DoodleView(Context context, int w, int h) {
        super(context);
        bitmap = BitmapUtil.createBitmapSafely(w, h);

        // 创建画布，并在位图上绘图
        canvas = new Canvas();
        canvas.setDrawFilter(drawFilter);
        canvas.setBitmap(bitmap);
    }

    /**
     * 绘制图像
     *
     * @param bmp  图像
     * @param x    图像左上角的X坐标
     * @param y    图像左上角的Y坐标
     * @param w    目标矩形宽，当小于1时，不缩放
     * @param h    目标矩形高，当小于1时，不缩放
     */
    public void drawImage(Bitmap bmp, float x, float y, float w, float h) {
        // If w or h is below 1, the bitmap is drawn at its own size. Otherwise it is stretched
        // into the rectangle, so a 100x50 image with w=200 and h=100 is drawn at double size.
        if (w < 1 || h < 1) {
            canvas.drawBitmap(bmp, x, y, null);
        } else {
            RectF dst = new RectF(x, y, x + w, y + h);
            canvas.drawBitmap(bmp, null, dst, null);
        }
        // invalidate must run on the UI thread, while the path and point methods use
        // postInvalidate, which may be called from any thread.
        invalidate();
    }

    /**
     * 刷新涂鸦画笔
     *
     * @param path      涂鸦图形的path
     * @param paint     涂鸦的画笔
     * @param matrix    矩阵，为空时不做变化
     */
    public void drawPath(Path path, Paint paint, Matrix matrix) {
        if (path != null && paint != null) {
            if (matrix != null) {
                // setMatrix replaces the canvas transform rather than adding to it; save and
                // restore put the previous one back so later draws are not affected.
                canvas.save();
                canvas.setMatrix(matrix);
                canvas.drawPath(path, paint);
                canvas.restore();
            } else {
                canvas.drawPath(path, paint);
            }
            postInvalidate();
        }
    }

    /**
     * 绘制点
     *
     * @param x         点的位置 X
     * @param y         点的位置 Y
     * @param paint     涂鸦的画笔
     * @param matrix    矩阵，为空时不做变化
     */
    public void drawPoint(float x, float y, Paint paint, Matrix matrix) {
        // Points are rejected by their coordinates before any matrix is applied, so a negative x
        // or y is never drawn.
        if (paint != null && x >= 0 && y >= 0) {
            if (matrix != null) {
                canvas.save();
                canvas.setMatrix(matrix);
                canvas.drawPoint(x, y, paint);
                canvas.restore();
            } else {
                canvas.drawPoint(x, y, paint);
            }
            postInvalidate();
        }
    }

    /**
     * 清空画板，保留底图
     */
    public void clear() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The CLEAR mode sets every pixel of the offscreen bitmap to transparent, including any
        // image drawn with drawImage.
        canvas.drawPaint(paint);// 用透明画笔擦除涂鸦层
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The framework canvas is not the offscreen one, so it needs its own filter on each draw.
        canvas.setDrawFilter(drawFilter);
        if (bitmap != null) {
            // A null bitmap just leaves the view empty.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 横竖屏切换，刷新布局
        int rotation = PlatformUtils.getDisplayRotation(getContext());
        // 当前屏幕尺寸，方形
        DisplayMetrics dm = UiUtils.getDisplayMetrics(getContext());
        // For a 1080x1920 screen the square is 1080 and the offset is -(1920-1080)/2 = -420. In
        // portrait, setLeft(-420) centres the 1920-wide square across the 1080-wide screen.
        int squareSize = Math.min(dm.widthPixels, dm.heightPixels);
        int offset = -(Math.max(dm.widthPixels, dm.heightPixels) - squareSize) / 2;
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            setLeft(offset);
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            setTop(offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度
        int mw = MeasureSpec.getSize(widthMeasureSpec);
        // 高度
        int mh = MeasureSpec.getSize(heightMeasureSpec);
        // 横屏
        if (mw > mh) {
            // 无论横竖屏，都按竖屏的布局展示（正方形）
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    public Bitmap getSharedBitmap() {
        // This is the bitmap the view draws into, so further drawing changes what the caller
        // holds.
        return bitmap;
    }
}
