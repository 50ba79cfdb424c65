/*
 * Computes a sprite's bounds by writing them into a rectangle the caller supplies.
 */
package com.zenrimex.cyvabex.call.game.layout;

import android.graphics.RectF;

import com.zenrimex.cyvabex.call.game.sprite.Sprite;

public interface Layout2 {

    void layout(Sprite sprite, RectF rect);

}
