/*
 * Holds child sprites placed relative to the group and draws them inside a canvas moved to the
 * group's position. The group's size is worked out from the children's far edges on every call, so
 * setting it has no effect.
 */
package com.zenrimex.cyvabex.call.game.sprite;

import android.graphics.Canvas;

public class GroupSprite extends Sprite {

    private Sprite[] children;

    public GroupSprite(Sprite[] children) {
        this.children = children;
    }

    protected void setChildren(Sprite[] children) {
        this.children = children;
    }

    @Override
    public float getWidth() {
        // Width is the furthest right edge of any child, measured from the group's origin, and
        // never below 0. For example, children at x 5 width 10 and at x 20 width 3 give 23, and
        // null children give 0.
        float boundsWidth = 0;
        if (children != null) {
            for (Sprite sprite : children) {
                float right = sprite.getX() + sprite.getWidth();
                if (right > boundsWidth) {
                    boundsWidth = right;
                }
            }
        }
        return boundsWidth;
    }

    @Override
    public float getHeight() {
        float boundsHeight = 0;
        if (children != null) {
            for (Sprite sprite : children) {
                // Height works the same way as width, using each child's bottom edge.
                float bottom = sprite.getY() + sprite.getHeight();
                if (bottom > boundsHeight) {
                    boundsHeight = bottom;
                }
            }
        }
        return boundsHeight;
    }

    @Override
    public void draw(Canvas canvas, float scaleX, float scaleY, int time) {
        if (!isVisible()) {
            return;
        }
        // A null children array draws nothing and also skips afterDraw.
        if (children == null) {
            return;
        }
        canvas.save();
        canvas.translate(getX() * scaleX, getY() * scaleY);
        for (Sprite sprite : children) {
            sprite.draw(canvas, scaleX, scaleY, time);
        }
        canvas.restore();
        afterDraw(canvas, scaleX, scaleY, time);
    }

    @Override
    public void setWidth(float width) {
    }

    @Override
    public void setHeight(float height) {
    }
}
