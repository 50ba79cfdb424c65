/*
 * A square FrameLayout stacking two full-size views. CanvasView keeps an offscreen bitmap with
 * every resting sticker painted into it, and FocusView draws only the sticker being dragged plus
 * the delete icon. On touch down, the hit sticker leaves the canvas bitmap and moves to FocusView.
 * Each event is forwarded to the sticker's handleTouch, and on up or cancel the sticker is painted
 * back. The sticker list, caches and delete geometry come from the StickerManager singleton. Each
 * sticker's layer rises by one on every add to the canvas or focus and falls by one on every
 * removal or unfocus, which decides when StickerManager may recycle its bitmap.
 */
package com.zenrimex.cyvabex.doodle.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.UiUtils;

import java.util.List;

public class StickerView extends FrameLayout implements View.OnTouchListener {

    private CanvasView canvasView;
    private FocusView focusView;

    /**
     * Set on down or on a second finger's down. It is not cleared on up; the next down overwrites
     * it.
     */
    private TouchSticker selectedSticker;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * The canvas is added first so the focus view, added later, draws above it.
     */
    private void initViews() {
        canvasView = new CanvasView(getContext());
        focusView = new FocusView(getContext());

        addView(canvasView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(focusView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void enableTouch() {
        setOnTouchListener(this);
    }

    public void disableTouch() {
        setOnTouchListener(null);
    }

    public void addSticker(TouchSticker sticker) {
        canvasView.addStickerToCanvas(sticker);
    }

    /**
     * Both releases run, and a key that is not cached is ignored. With one holder, the release
     * drops the cache entry and the layer falls from 1 to 0, so the bitmap is recycled. With two
     * holders, the count only falls from 2 to 1 and the bitmap survives.
     */
    public void removeSticker(TouchSticker sticker) {
        int resId = com.zenrimex.cyvabex.doodle.stickerlist.StickerManager.getStickerResId(getContext(), sticker.getName());
        StickerManager.getInstance().releaseResourceBitmap(resId);
        StickerManager.getInstance().releaseEmojiBitmap(sticker.getKey());
        canvasView.removeStickerFromCanvas(sticker);
    }

    public void clearStickers() {
        canvasView.clearAll();
    }

    /**
     * Takes absolute targets and applies only the differences: at scale 2, a target of 3 calls
     * scaleBy(1.5). Translation goes first, so scale and rotation pivot on the moved center. The
     * fresh timestamp puts the sticker on top, and the whole canvas is repainted.
     */
    public void transformSticker(TouchSticker sticker, float translateX, float translateY, float scale, float rotation) {
        if (translateX != sticker.getTranslateX() ||
            translateY != sticker.getTranslateY()) {
            float deltaX = translateX - sticker.getTranslateX();
            float deltaY = translateY - sticker.getTranslateY();
            sticker.translate(deltaX, deltaY);
        }
        if (scale != sticker.getScale()) {
            float scaleDelta = scale / sticker.getScale();
            sticker.scaleBy(scaleDelta);
        }
        if (rotation != sticker.getRotation()) {
            float rotationDelta = rotation - sticker.getRotation();
            sticker.rotateBy(rotationDelta);
        }
        sticker.setTimestamp(System.currentTimeMillis());
        canvasView.redrawAll();
    }

    public TouchSticker getStickerById(int stickerId) {
        return StickerManager.getInstance().findStickerById(stickerId);
    }

    public Bitmap loadResourceBitmap(int resId) {
        return StickerManager.getInstance().loadResourceBitmap(getContext(), resId);
    }

    public Bitmap loadEmojiBitmap(String emoji) {
        return StickerManager.getInstance().loadEmojiBitmap(getContext(), emoji);
    }

    /**
     * The live drawing bitmap, which later sticker draws and clears keep changing.
     */
    public Bitmap getSharedBitmap() {
        return canvasView.bitmap;
    }

    /**
     * Later sticker draws and clearCanvas act on this bitmap itself.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        canvasView.setBitmap(bitmap);
    }

    public List<TouchSticker> getStickerList() {
        return StickerManager.getInstance().getStickers();
    }

    /**
     * Only registers the stickers; nothing appears until a later redraw paints the list.
     */
    public void setStickerList(List<TouchSticker> stickerList) {
        StickerManager.getInstance().addStickers(stickerList);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking drops the pointer index bits so pointer actions match their constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                selectedSticker = StickerManager.getInstance().findStickerAt(event.getX(), event.getY());
                if (null != selectedSticker) {
                    focusView.focus(selectedSticker);
                    // Taken out of the canvas bitmap so only FocusView shows it while it moves.
                    // focus runs first so the layer drop here cannot reach 0 and recycle the
                    // bitmap.
                    canvasView.removeStickerFromCanvas(selectedSticker);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (null != selectedSticker) {
                    canvasView.addStickerToCanvas(selectedSticker);
                    focusView.unfocus(selectedSticker);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != selectedSticker) {
                    focusView.showFocus(selectedSticker);
                }
                break;
            // If the first finger missed, the second may grab a sticker. That sticker never sees
            // ACTION_DOWN, so it shows no overlay and posts no touch-down event.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (null == selectedSticker && event.getPointerCount() == 2) {
                    selectedSticker = StickerManager.getInstance().findStickerAt(event.getX(1), event.getY(1));
                    if (null != selectedSticker) {
                        focusView.focus(selectedSticker);
                        canvasView.removeStickerFromCanvas(selectedSticker);
                    }
                }
                break;
        }

        // Forwarded after selection so the sticker sees the same event that picked it.
        if (null != selectedSticker) {
            selectedSticker.handleTouch(event);
        }

        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Centers the long-side square on the screen. On 1080x2340, offset is -(1260)/2 = -630: the
     * left edge in portrait, the top in landscape.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int rotation = PlatformUtils.getDisplayRotation(getContext());
        DisplayMetrics dm = UiUtils.getDisplayMetrics(getContext());
        int screenW = Math.min(dm.widthPixels, dm.heightPixels);
        int screenH = Math.max(dm.widthPixels, dm.heightPixels);
        int offset = -(screenH - screenW) / 2;

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            setLeft(offset);
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            setTop(offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasuSpec, int heightMeasureSpec) {
        // Passing the larger spec for both sides makes the view square.
        if (MeasureSpec.getSize(widthMeasuSpec) > MeasureSpec.getSize(heightMeasureSpec)) {
            super.onMeasure(widthMeasuSpec, widthMeasuSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Draws nothing while no sticker is set.
     */
    private static class FocusView extends View {

        private TouchSticker sticker;

        public FocusView(Context context) {
            super(context);
        }

        /**
         * Raising the layer before the canvas removal keeps the sticker from reaching 0 and having
         * its bitmap recycled.
         */
        public void focus(TouchSticker sticker) {
            sticker.setLayer(sticker.getLayer() + 1);
            this.sticker = sticker;
            invalidate();
        }

        public void unfocus(TouchSticker sticker) {
            sticker.setLayer(sticker.getLayer() - 1);
            this.sticker = null;
            invalidate();
        }

        /**
         * Redraws on every move so the sticker follows the finger.
         */
        public void showFocus(TouchSticker sticker) {
            this.sticker = sticker;
            invalidate();
        }

        @Override
        protected void onDraw (Canvas canvas) {
            super.onDraw(canvas);
            if (null != sticker) {
                // The focus icon shows while the sticker is over the delete zone; the icon is
                // drawn only while the sticker's overlay flag is on.
                Bitmap bitmap = sticker.isFocused() ?
                        StickerManager.getInstance().getDeleteFocusBitmap(getContext()) :
                        StickerManager.getInstance().getDeleteBitmap(getContext());
                float[] bounds = StickerManager.getInstance().computeDeleteBounds(getContext());
                sticker.drawWithOverlay(canvas, bitmap, bounds[0], bounds[1]);
            }

        }
    }

    /**
     * The bitmap is one square of the screen's long side, created once here; a different size only
     * comes through setBitmap.
     */
    private static class CanvasView extends View {

        private Bitmap bitmap;
        private Canvas canvas;

        public CanvasView(Context context) {
            super(context);
            DisplayMetrics dm = UiUtils.getDisplayMetrics(getContext());
            int screenH = Math.max(dm.widthPixels, dm.heightPixels);
            bitmap = BitmapUtil.createBitmapSafely(screenH, screenH);
            canvas = new Canvas();
            canvas.setBitmap(bitmap);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            canvas.setBitmap(bitmap);
            invalidate();
        }

        /**
         * Draws just the new sticker over the existing pixels without clearing, since addSticker
         * has made it the newest and so the top one.
         */
        public void addStickerToCanvas(TouchSticker sticker) {
            sticker.setLayer(sticker.getLayer() + 1);
            StickerManager.getInstance().addSticker(sticker);
            sticker.draw(canvas);
            postInvalidate();
        }

        /**
         * Repaints the remaining list from its end, oldest first, so the newest lands on top.
         */
        public void removeStickerFromCanvas(TouchSticker sticker) {
            // 还原到粘贴之前的状态
            sticker.setLayer(sticker.getLayer() - 1);
            StickerManager.getInstance().removeSticker(sticker);

            // 清除画布
            clearCanvas();

            // 重新绘制
            List<TouchSticker> stickers = StickerManager.getInstance().getStickers();
            for (int i = stickers.size() - 1; i >= 0; --i) {
                stickers.get(i).draw(canvas);
            }

            postInvalidate();
        }

        public void clearAll() {
            StickerManager.getInstance().clear();
            clearCanvas();
            postInvalidate();
        }

        public void redrawAll() {
            clearCanvas();
            List<TouchSticker> stickers = StickerManager.getInstance().getStickers();
            for (int i = stickers.size() - 1; i >= 0; --i) {
                stickers.get(i).draw(canvas);
            }
            postInvalidate();
        }

        /**
         * CLEAR mode turns every pixel of the bitmap transparent.
         */
        private void clearCanvas() {
            Paint clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(clearPaint);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }

        @Override
        protected void onDraw (Canvas canvas) {
            super.onDraw(canvas);
            if (null != bitmap) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }
    }
}
