/*
 * Draws a bitmap stretched to the sprite's width and height and scaled by the view scale. It is
 * rotated by the pivotX angle about the center of the scaled box, then moved to the scaled
 * position. setBitmap must run before the first draw.
 */
package com.zenrimex.cyvabex.call.game.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BitmapSprite extends Sprite {

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas, float scaleX, float scaleY, int time) {
        if (!isVisible()) {
            return;
        }
        final float drawX = getX() * scaleX;
        final float drawY = getY() * scaleY;
        final float drawWidth = getWidth() * scaleX;
        final float drawHeight = getHeight() * scaleY;
        matrix.reset();
        matrix.postScale(scaleX, scaleY);
        // The ratio maps bitmap pixels to sprite units. For example, width 50 over a 100-pixel
        // bitmap gives 0.5, and scaleX 2 then makes it 100 screen pixels.
        float bitmapScaleX = getWidth() / bitmap.getWidth();
        float bitmapScaleY = getHeight() / bitmap.getHeight();
        matrix.postScale(bitmapScaleX, bitmapScaleY);
        // Rotating about the center of the scaled box before translating makes the bitmap turn in
        // place.
        matrix.postRotate(getPivotX(), drawWidth / 2, drawHeight / 2);
        matrix.postTranslate(drawX, drawY);
        canvas.drawBitmap(bitmap, matrix, null);
        afterDraw(canvas, scaleX, scaleY, time);
    }
}
