/*
 * Android View that draws a Game's sprites, scaled from game units to pixels, and turns
 * touch-downs into TouchDownEvents in game units. attach wires the view in as the game's Redraw
 * and triggers a new layout, so onMeasure can apply the chosen size mode.
 */
package com.zenrimex.cyvabex.call.game.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrimex.cyvabex.call.game.sprite.Sprite;

/**
 * 游戏显示在View上
 */
public class GameView extends View implements Redraw {

    public enum SizeMode {
        SizeModeExactly, // 大小按测量尺寸
        SizeModeFixedWidth, // 宽度固定，宽高比固定
        SizeModeFixedHeight, // 高度固定，宽高比固定
    }

    private SizeMode sizeMode = SizeMode.SizeModeExactly;
    private Game engine;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before a fixed-width or fixed-height mode is measured, because those branches read
     * the engine's size; the default exact mode never touches the engine.
     */
    public void attach(Game engine, SizeMode sizeMode) {
        this.engine = engine;
        this.engine.setRedrawListener(this);
        this.sizeMode = sizeMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        switch (sizeMode) {
            case SizeModeFixedWidth:
                // Keeps the game's aspect ratio: a 1080 px width with a 360x640 game gives a
                // height of 1080*640/360 = 1920.
                h = (int) (w * engine.getHeight() / engine.getWidth());
                break;
            case SizeModeFixedHeight:
                w = (int) (h * engine.getWidth() / engine.getHeight());
                break;
            default:
                break;
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (engine == null) {
            return;
        }
        // These pixels-per-unit ratios map game coordinates onto the view; sprites are drawn in
        // list order, so a higher z paints on top.
        float ratioWidth = getMeasuredWidth() / engine.getWidth();
        float ratioHeight = getMeasuredHeight() / engine.getHeight();
        for (Sprite s : engine.getSprites()) {
            s.draw(canvas, ratioWidth, ratioHeight, engine.getScore());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拦截事件
        if (engine != null && engine.isRunning()) {
            // ACTION_MASK strips the pointer index bits, so only the initial press is consumed;
            // moves and releases go to super.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                float ratioWidth = getMeasuredWidth() / engine.getWidth();
                float ratioHeight = getMeasuredHeight() / engine.getHeight();
                // Dividing by the ratio converts pixels to game units: with a 1080 px view over a
                // 360-wide game the ratio is 3, so x=540 becomes 180.
                TouchDownEvent ev = new TouchDownEvent(x / ratioWidth, y / ratioHeight);
                engine.dispatchEvent(ev);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void redraw() {
        // Schedules the invalidate for the next animation frame; this form can be called from a
        // thread other than the UI thread.
        postInvalidateOnAnimation();
    }

}
