/*
 * Fills a rectangle with a sprite's box, with a fixed margin added to each of its four edges, for
 * Sprite.getBounds to use through the layout interface.
 */
package com.zenrimex.cyvabex.call.game.layout;

import android.graphics.RectF;

import com.zenrimex.cyvabex.call.game.sprite.Sprite;

public class MarginLayout implements Layout2 {

    private float marginTop;
    private float marginBottom;
    private float marginRight;
    private float marginLeft;

    public MarginLayout(float marginLeft, float marginTop, float marginRight, float marginBottom) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    @Override
    public void layout(Sprite sprite, RectF rect) {
        // A null sprite or rect returns at once and leaves rect unchanged.
        if (sprite == null || rect == null) {
            return;
        }
        rect.left = sprite.getX() + marginLeft;
        rect.top = sprite.getY() + marginTop;
        // Every margin is added, so a positive left margin moves the left edge inward while a
        // positive right margin moves the right edge outward; e.g. x 10, width 20, left 2, right 3
        // gives left 12 and right 33.
        rect.right = (sprite.getX() + sprite.getWidth()) + marginRight;
        rect.bottom = (sprite.getY() + sprite.getHeight()) + marginBottom;
    }
}
