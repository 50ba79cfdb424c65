/*
 * Draws one of several frame sprites, chosen from the elapsed time so the frames cycle at a fixed
 * duration each. Freezing holds whichever frame was chosen last. Size changes are passed on to
 * every frame. Each frame is drawn at its own origin inside a canvas moved to this sprite's
 * position.
 */
package com.zenrimex.cyvabex.call.game.sprite;

import android.graphics.Canvas;

public class AnimatedSprite extends Sprite {

    private final Sprite[] frames;
    private final int frameDuration;

    private int currentIndex;

    private boolean frozen;

    /**
     * Frames are zeroed because draw translates the canvas to this sprite's position. An empty
     * frames array or a frameDuration of 0 makes selectFrame's modulus divide by zero.
     */
    public AnimatedSprite(Sprite[] frames, int frameDuration) {
        this.frames = frames;
        this.frameDuration = frameDuration;
        for (Sprite sprite : frames) {
            sprite.setX(0);
            sprite.setY(0);
        }
    }

    private Sprite selectFrame(int currentTime) {
        if (!frozen) {
            // For example, 3 frames of 100 give a cycle of 300: time 250 gives (250 % 300) / 100 =
            // 2, and time 320 gives 20 / 100 = 0.
            currentIndex = (currentTime % (frames.length * frameDuration)) / frameDuration;
        }
        return frames[currentIndex];
    }

    @Override
    public void setWidth(float width) {
        // Keeps each frame the same size as the animation, so switching frames does not change the
        // drawn box.
        super.setWidth(width);
        for (Sprite f : frames) {
            f.setWidth(width);
        }
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        for (Sprite f : frames) {
            f.setHeight(height);
        }
    }

    @Override
    public void draw(Canvas canvas, float scaleX, float scaleY, int time) {
        if (!isVisible()) {
            return;
        }
        // Translating by the scaled position places the chosen frame, which sits at 0,0. restore
        // undoes this before afterDraw.
        canvas.save();
        canvas.translate(getX() * scaleX, getY() * scaleY);
        selectFrame(time).draw(canvas, scaleX, scaleY, time);
        canvas.restore();
        afterDraw(canvas, scaleX, scaleY, time);
    }

    public void setFrozen(boolean frozen) {
        // While frozen, selectFrame keeps returning the last chosen index, which is 0 if nothing
        // has been drawn yet.
        this.frozen = frozen;
    }
}
