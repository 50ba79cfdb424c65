/*
 * Moves a sprite one fixed tick at its current velocity, with no acceleration.
 */
package com.zenrimex.cyvabex.call.game.engine.mover;

import com.zenrimex.cyvabex.call.game.sprite.Sprite;

/**
 * 匀速移动器
 */
public class VelocityMover implements Mover {

    private final long deltaMillis;

    public VelocityMover(long tick) {
        this.deltaMillis = tick;
    }

    @Override
    public void move(Sprite sprite) {
        // With vx = -100 and a 20 ms tick, dt = 0.02 and the sprite moves 2 units left.
        float dt = deltaMillis / 1000f;
        float dx = sprite.getVx() * dt;
        float dy = sprite.getVy() * dt;
        sprite.setX(sprite.getX() + dx);
        sprite.setY(sprite.getY() + dy);
    }

}
