/*
 * Arranges a two-dimensional array of sprites into rows and columns of equal cells. The
 * constructor sizes and positions each child once. draw paints the children inside a canvas moved
 * to the grid's position. The grid's own size is fixed from the widest row and the row count, and
 * later width or height changes are ignored.
 */
package com.zenrimex.cyvabex.call.game.sprite;

import android.graphics.Canvas;

public class GridSprite extends Sprite {

    private Sprite[][] sprites;

    public GridSprite(Sprite[][] sprites, float cellWidth, float cellHeight) {
        this.sprites = sprites;
        float width = 0;
        for (int i = 0, a = sprites.length; i < a; i++) {
            // Rows may differ in length, and the widest row sets the grid width; e.g. rows of 3
            // and 5 cells, each 10 wide, give width 50.
            float w = sprites[i].length * cellWidth;
            if (w > width) {
                width = w;
            }
            for (int j = 0, b = sprites[i].length; j < b; j++) {
                sprites[i][j].setWidth(cellWidth);
                sprites[i][j].setHeight(cellHeight);
                sprites[i][j].setX(j * cellWidth);
                sprites[i][j].setY(i * cellHeight);
            }
        }
        // Calls super because this class's own setters do nothing.
        super.setWidth(width);
        super.setHeight(cellHeight * sprites.length);
    }

    @Override
    public void draw(Canvas canvas, float scaleX, float scaleY, int time) {
        if (!isVisible()) {
            return;
        }
        canvas.save();
        canvas.translate(getX() * scaleX, getY() * scaleY);
        for(int i = 0, a = sprites.length; i < a; i++) {
            for (int j = 0, b = sprites[i].length; j < b; j++) {
                sprites[i][j].draw(canvas, scaleX, scaleY, time);
            }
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
