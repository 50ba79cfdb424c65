/*
 * Receives game state or stage changes and the game's finish signal.
 */
package com.zenrimex.cyvabex.call.game.engine;

public interface StateListener {
    void onStateChanged();
    void onFinish();
}
