/*
 * Receives each game event that the game reports as handled.
 */
package com.zenrimex.cyvabex.call.game.engine;

/**
 * 游戏事件监听
 */
public interface GameEventListener {
    void onEvent(GameEvent event);
}
