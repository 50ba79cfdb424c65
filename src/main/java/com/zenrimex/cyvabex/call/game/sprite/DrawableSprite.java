/*
 * On each draw, sets the Drawable's bounds to the sprite's box converted to screen units, then
 * draws it.
 */
package com.zenrimex.cyvabex.call.game.sprite;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSprite extends Sprite {

    private Drawable drawable;

    public DrawableSprite(Drawable drawable) {
        this.drawable = drawable;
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
        // Each edge is truncated to int on its own. For example, x 1.5 with scale 3 gives a left
        // edge of 4, from 4.5 truncated.
        drawable.setBounds((int) drawX, (int) drawY, (int) (drawX + drawWidth), (int) (drawY + drawHeight));
        drawable.draw(canvas);
        afterDraw(canvas, scaleX, scaleY, time);
    }
}
