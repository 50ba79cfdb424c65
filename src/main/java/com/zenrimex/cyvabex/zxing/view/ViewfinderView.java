/*
 * Recomputes the frame square from the view size on every onDraw. It then paints four mask
 * rectangles that surround the frame without overlapping, eight bars forming the L-shaped corners,
 * and one horizontal line. drawViewfinder only schedules that redraw. Corner and line sizes are in
 * dp, scaled by the density read at construction.
 */
package com.zenrimex.cyvabex.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Covers the camera preview with a dimmed mask around a centred square frame, and draws the
 * frame corners and a scan line across its middle.
 */
public final class ViewfinderView extends View {

    /**
     * Alpha 0x60 over black, so the preview stays visible through the mask.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = Color.WHITE;
    private static final int LASER_COLOR = 0xFF2196F3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final float density;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Draws the viewfinder again, as when scanning starts.
     */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is zero, and there is nothing to draw.
        if (width == 0 || height == 0) {
            return;
        }
        // The frame is a centred square of 2/3 of the shorter side.
        int side = Math.min(width, height) * 2 / 3;
        // Example: a 1080x1920 view gives side 720 and a frame of (180, 600, 900, 1320).
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setColor(MASK_COLOR);
        // The top and bottom bands span the full width, while the side bands cover only the
        // frame's height, so no area is dimmed twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // At density 3.0, each corner arm is 48 px long and 9 px thick.
        int corner = (int) (16 * density);
        int stroke = (int) (3 * density);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + stroke, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + stroke, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + stroke, paint);
        canvas.drawRect(frame.right - stroke, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - stroke, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + stroke, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - stroke, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - stroke, frame.bottom - corner, frame.right, frame.bottom, paint);

        paint.setColor(LASER_COLOR);
        // Starting half a stroke above the centre centres the line; with the frame above and
        // stroke 9, centerY 960 gives a line from 956 to 965. The line is inset by one stroke at
        // each end so it stays inside the corner bars.
        int middle = frame.centerY() - stroke / 2;
        canvas.drawRect(frame.left + stroke, middle, frame.right - stroke, middle + stroke, paint);
    }
}
