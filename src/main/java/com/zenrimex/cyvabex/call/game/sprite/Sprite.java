/*
 * Base for everything drawn in the game layer. It holds position, size, velocity, depth,
 * visibility, a rotation angle, a debug name and a free tag, and subclasses do the drawing.
 * Subclasses that draw call afterDraw once they finish. An optional layout turns the current
 * position and size into a bounds rectangle when asked.
 */
package com.zenrimex.cyvabex.call.game.sprite;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.zenrimex.cyvabex.call.game.layout.Layout2;

public abstract class Sprite {

    // Positions for physics
    private float x;
    private float y;

    // Size
    private float width;
    private float height;
    // Visibility
    private boolean visible = true;
    // Rotation in degrees applied when drawing
    private float pivotX;

    // Velocity for physics
    private float vx;
    private float vy;

    // Debugging
    private String name;

    /**
     * Depth is only stored and returned here; nothing in this class orders drawing by it.
     */
    private int z;

    /**
     * Applied by getBounds each time it is called; setting a layout also creates bounds.
     */
    private Layout2 layout;

    /**
     * Created on the first non-null setLayout and then reused, so every caller of getBounds shares
     * one rectangle that is overwritten on each call.
     */
    private RectF bounds;

    private Object tag;

    public float getX() {
        return x;
    }

    public void setX(float startX) {
        this.x = startX;
    }

    public float getY() {
        return y;
    }

    public void setY(float startY) {
        this.y = startY;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Goes through the getters so that overridden sizes, such as a group's derived width, are
     * used.
     */
    public float getRight() {
        return getX() + getWidth();
    }

    public float getBottom() {
        return getY() + getHeight();
    }

    /**
     * The two float parameters are named for view sizes, but the subclasses in this package use
     * them as x and y scale factors that multiply positions and sizes.
     */
    abstract public void draw(Canvas canvas,
                              float viewWidth,
                              float viewHeight,
                              int time);

    /**
     * BitmapSprite reads this as its rotation angle in degrees. The field is private and this
     * class has no setter, so it stays 0.
     */
    public float getPivotX() {
        return pivotX;
    }

    public float getVx() {
        return vx;
    }

    public void setVx(float velocityX) {
        this.vx = velocityX;
    }

    public float getVy() {
        return vy;
    }

    public void setVy(float velocityY) {
        this.vy = velocityY;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * This hook is package-private, so only subclasses in this package can override it; it is
     * empty by default.
     */
    void afterDraw(Canvas canvas, float screenWidth, float screenHeight, int elapsedTime) {
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    @Override
    public String toString() {
        // Size is read through the getters, so subclasses that derive their size report the
        // derived value.
        return "AbstractSpirit{" + "name='" + name + '\''
                + ", height=" + getHeight()
                + ", width=" + getWidth()
                + ", y=" + y
                + ", x=" + x
                + ", z=" + z
                + ", visible=" + visible
                + ", vx=" + vx
                + ", vy=" + vy
                + '}';
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setLayout(Layout2 layout) {
        this.layout = layout;
        if (layout != null && bounds == null) {
            bounds = new RectF();
        }
    }

    /**
     * Recomputes bounds from the layout on each call. It returns null if no layout was ever set,
     * and the last computed rectangle if the layout was later set to null.
     */
    public RectF getBounds() {
        if (layout != null && bounds != null) {
            layout.layout(this, bounds);
        }
        return bounds;
    }
}
