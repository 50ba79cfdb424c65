/*
 * Callback a game uses to ask its display to repaint.
 */
package com.zenrimex.cyvabex.call.game.engine;

/**
 * 游戏中回调重画
 */
public interface Redraw {
    void redraw();
}
