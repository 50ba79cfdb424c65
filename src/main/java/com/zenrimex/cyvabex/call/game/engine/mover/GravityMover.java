/*
 * Moves a sprite one fixed tick under constant acceleration along y, with x at constant velocity.
 */
package com.zenrimex.cyvabex.call.game.engine.mover;

import com.zenrimex.cyvabex.call.game.sprite.Sprite;

/**
 * 恒加速度移动器，不是引力加速度哈
 */
public class GravityMover implements Mover {

    private float gravity; // 恒加速度

    private final long deltaMillis;

    public GravityMover(float dp, long tick) {
        this.gravity = dp;
        this.deltaMillis = tick;
    }

    public float getGravity() {
        return gravity;
    }

    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    @Override
    public void move(Sprite sprite) {
        // The tick is in milliseconds and dt is in seconds: a 20 ms tick gives 0.02.
        float dt = deltaMillis / 1000f;
        float dx = sprite.getVx() * dt;
        // The position step uses the velocity from before this tick: with vy=0, g=1000 and
        // dt=0.02, dy = 0 + 1000*0.0004/2 = 0.2.
        float dy = sprite.getVy() * dt + gravity * dt * dt / 2;
        sprite.setX(sprite.getX() + dx);
        sprite.setY(sprite.getY() + dy);
        // The velocity is updated after the position, which in that example leaves vy = 20 for the
        // next tick.
        sprite.setVy(sprite.getVy() + gravity * dt);
    }

}
