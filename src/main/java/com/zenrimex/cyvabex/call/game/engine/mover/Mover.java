/*
 * Strategy for advancing a sprite by one fixed engine tick.
 */
package com.zenrimex.cyvabex.call.game.engine.mover;

import com.zenrimex.cyvabex.call.game.sprite.Sprite;

/**
 * 精灵的移动方式，跟游戏引擎的帧频相关。
 */
public interface Mover {
    void move(Sprite sprite);
}
