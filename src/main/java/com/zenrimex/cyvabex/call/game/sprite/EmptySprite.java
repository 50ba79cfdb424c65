/*
 * A sprite whose draw does nothing; it keeps only the base position, size and other state.
 */
package com.zenrimex.cyvabex.call.game.sprite;

import android.graphics.Canvas;

public class EmptySprite extends Sprite {

    @Override
    public void draw(Canvas canvas, float scaleX, float scaleY, int time) {
        // EMPTY
    }
}
