/*
 * Animates voice volume as a row of bars drifting to the right. onDraw draws the bars and
 * schedules the next frame every 40 ms until setStop(true). Each frame, advance adds 6 to offset,
 * and the canvas is shifted by offset. The bars keep fixed coordinates, so they move right across
 * the screen, and a new bar enters from the left once per bar pitch. Each new bar's height comes
 * from barHeight, which advance raises toward targetHeight after setVolume and then lowers back to
 * a resting value of 10.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyvabex.R;

import java.util.LinkedList;
import java.util.List;

public class RecordVoiceVolatilityView extends View {

    private Paint paint;
    private int color = Color.BLACK;
    private int sensibility = 4;
    private float maxVolume = 100;
    private boolean volumeActive = false;
    private float barHeight = 10;
    private float targetHeight = 1;
    /**
     * Grows by 6 every frame and is never reset; both the canvas shift and the place of each new
     * bar come from it.
     */
    private long offset = 50;
    private boolean stopped;

    private float rectWidth = 25;
    private float rectSpace = 5;
    private float rectInitHeight = 4;

    /**
     * Makes the next frame add a bar whatever the offset; resetBars sets it.
     */
    private boolean needsReset;

    /**
     * Index 0 holds the rightmost, oldest bar, so removing index 0 drops the bar that has scrolled
     * furthest right.
     */
    private List<Rect> rects;

    public RecordVoiceVolatilityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordVoiceVolatilityView);
        color = typedArray.getColor(R.styleable.RecordVoiceVolatilityView_voiceLine, Color.BLACK);
        maxVolume = typedArray.getFloat(R.styleable.RecordVoiceVolatilityView_maxVolume, 100);
        sensibility = typedArray.getInt(R.styleable.RecordVoiceVolatilityView_sensibility, 4);
        // The dimensions are in pixels, and together they set the pitch between bar starts,
        // rectWidth + rectSpace (30 by default).
        rectWidth = typedArray.getDimension(R.styleable.RecordVoiceVolatilityView_rectWidth, 25);
        rectSpace = typedArray.getDimension(R.styleable.RecordVoiceVolatilityView_rectSpace, 5);
        rectInitHeight = typedArray.getDimension(R.styleable.RecordVoiceVolatilityView_rectInitHeight, 4);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBars(canvas);
        if (!stopped) {
            postInvalidateDelayed(40);
        } else {
            // Runs after the final frame is drawn, so the flat bars appear only on the next draw
            // that something else triggers.
            resetBars();
        }
    }

    private void drawBars(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2);
        }

        if (rects == null) {
            rects = new LinkedList<>();
            resetBars();
        } else {
            // Offset moves in steps of 6, so exactly one frame per pitch has a remainder below 6.
            // With a pitch of 30, offset 62 gives 2 and adds a bar, while 56 and 68 do not.
            int position = (int) (rectSpace + rectWidth);
            long instantOffset = offset % position;
            if (instantOffset < 6 || needsReset) {
                needsReset = false;
                // The left edge is about rectWidth + 10 px left of the visible area once the shift
                // is applied. A barHeight of 10 means rest and adds nothing, so a bar is
                // rectInitHeight tall, centred vertically.
                Rect rect = new Rect((int) (-rectWidth - 10 - offset + instantOffset),
                        (int) (getHeight() / 2f - rectInitHeight / 2f - (barHeight == 10 ? 0 : barHeight / 2f)),
                        (int) (-10 - offset + instantOffset),
                        (int) (getHeight() / 2f + rectInitHeight / 2f + (barHeight == 10 ? 0 : barHeight / 2f)));
                int remain = (getWidth() - rect.left) / position;
                // Caps the list near the number of pitches that fit across the width, so bars that
                // have left on the right are dropped.
                if (rects.size() > remain + 1) {
                    rects.remove(0);
                }
                rects.add(rect);
            }
            canvas.translate(offset, 0);
            advance();
        }
        for (int i = rects.size() - 1; i >= 0; i--) {
            canvas.drawRect(rects.get(i), paint);
        }
    }

    private void resetBars() {
        needsReset = true;
        rects.clear();
        int position = (int) (rectSpace + rectWidth);
        long instantOffset = offset % position;
        int startPosition = (int) (-rectWidth - 10 - offset + instantOffset);
        // Fills the width with resting bars. For a width of 300, pitch 30 and offset 50: the
        // remainder is 20, the start is -25 - 10 - 50 + 20 = -65, and remain is 365 / 30 = 12, so
        // bars start at 295, 265 and down to -35.
        int remain = (getWidth() - startPosition) / position;
        while (remain > 0) {
            Rect rect = new Rect(position * remain + startPosition,
                    (int) (getHeight() / 2f - rectInitHeight / 2f - (barHeight == 10 ? 0 : barHeight / 2f)),
                    (int) (position * remain + rectWidth) + startPosition,
                    (int) (getHeight() / 2f + rectInitHeight / 2f + (barHeight == 10 ? 0 : barHeight / 2f)));
            rects.add(rect);
            remain--;
        }
    }

    public void setVolume(int volume) {
        // Volumes below maxVolume * sensibility / 25 are ignored; with the defaults the threshold
        // is 100 * 4 / 25 = 16.
        if (volume > maxVolume * sensibility / 25f) {
            volumeActive = true;
            // Scales the volume to half the view height. For a view 200 tall, volume 50 gives 50 *
            // 200 / 2 / 100 = 50.
            targetHeight = (volume * getHeight() / 2f) / maxVolume;
        }
    }

    private void advance() {
        offset += 6;
        if (barHeight < targetHeight && volumeActive) {
            // Rises by a thirtieth of the height per frame while below the target. The first frame
            // that reaches it clears volumeActive, so the height then falls back toward 10.
            barHeight += getHeight() / 30f;
        } else {
            volumeActive = false;
            if (barHeight <= 10) {
                barHeight = 10;
            } else if (barHeight < getHeight() / 30f) {
                barHeight -= getHeight() / 60f;
            } else {
                barHeight -= getHeight() / 30f;
            }
        }
    }

    public void setStop(boolean stop) {
        // Clearing the flag resumes the frame loop only once another draw is triggered, since the
        // stopped frame schedules nothing.
        this.stopped = stop;
    }

    public void setMaxVolume(float maxVolume) {
        // Changes both the ignore threshold and the scaling in setVolume, for later calls only.
        this.maxVolume = maxVolume;
    }
}
