package com.zenrimex.cyvabex.doodle.sticker;

/**
 * Posted when a sticker is placed on the doodle or moved, scaled or turned there, with its state
 * after the change, so that the doodle records it.
 */
public class StickerAddEvent {
    private final int id;
    private final String name;
    private final String unicode;
    private final float x;
    private final float y;
    private final float scale;
    private final float rotation;

    public StickerAddEvent(int id, String name, String unicode, float x, float y, float scale, float rotation) {
        this.id = id;
        this.name = name;
        this.unicode = unicode;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotation = rotation;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnicode() {
        return unicode;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }
}
