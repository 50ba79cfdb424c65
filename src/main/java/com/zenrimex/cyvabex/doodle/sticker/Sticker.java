/*
 * Holds a bitmap and one Matrix that collects every move, scale and rotation, plus separate
 * running totals of translation, scale and rotation that callers read back. Each transform posts
 * onto the matrix and then remaps the bitmap's four corners and middle, so the center used as the
 * pivot for the next scale or rotation follows the sticker on screen. Drawing paints the bitmap
 * through the matrix. Bounds stay in the bitmap's own coordinates, so hit tests map touch points
 * through the inverse matrix. TouchSticker drives these methods from touch events.
 */
package com.zenrimex.cyvabex.doodle.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public abstract class Sticker {

    /**
     * Gesture mode written by TouchSticker: 1 while one finger drags, 2 once a second finger
     * lands, 0 after release.
     */
    protected int kind;

    private int stickerId;
    private String name;
    private String key;         // 可用作缓存Key

    private Bitmap bitmap;
    private RectF bounds;       // 包含贴纸的最小矩形
    private Matrix matrix;      // 包含所有的变换，只需要对Bitmap调用draw()就可以绘制贴纸
    private PointF center;      // 贴纸的中心点
    private float translateX;   // 贴纸中心x方向上的纯粹移动量
    private float translateY;   // 贴纸中心y方向上的纯粹移动量
    private float scale = 1f;   // 贴纸的纯粹缩放量
    private float rotation;     // 贴纸的纯粹旋转量
    private long timestamp;     // 创建时间或修改时间
    private int layer;          // 在贴纸中的图层
    private boolean focused;    // 选中且贴纸位于删除贴纸范围内
    private boolean showOverlay;// 显示贴纸的覆盖层

    /**
     * Five x,y pairs in bitmap space: the corners clockwise from top-left, then the middle at
     * indices 8 and 9.
     */
    private float[] originalPoints;
    /**
     * The same five points after mapping through the matrix; updateCenter reads the middle from
     * here.
     */
    private float[] points;

    public Sticker(int stickerId, String name, String key, Bitmap bitmap) {
        this.stickerId = stickerId;
        this.name = name;
        this.key = key;
        this.bitmap = bitmap;

        matrix = new Matrix();
        // Starts at the origin and only follows the bitmap middle after the first transform calls
        // updateCenter.
        center = new PointF();
        // The middle uses integer division, so a 101 by 51 bitmap gives (50, 25).
        originalPoints = new float[] {
                0, 0,
                bitmap.getWidth(), 0,
                bitmap.getWidth(), bitmap.getHeight(),
                0, bitmap.getHeight(),
                bitmap.getWidth() / 2, bitmap.getHeight() / 2
        };
        // A separate array, so mapping into points never overwrites the untransformed originals.
        points = originalPoints.clone();
        // Never updated by transforms; it is the hit area in bitmap space.
        bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public int getStickerId() {
        return stickerId;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setShowOverlay(boolean show) {
        this.showOverlay = show;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Moves only the drawing; translateX and translateY stay as they were, so deltas worked out
     * from them do not include this shift.
     */
    public void translateMatrix(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        updateCenter();
    }

    public void translate(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        matrix.postTranslate(dx, dy);
        updateCenter();
    }

    /**
     * The total multiplies, so a scale of 1.5 followed by scaleBy(2) gives 3. The matrix scales
     * about the current center after every earlier transform.
     */
    public void scaleBy(float value) {
        this.scale *= value;
        matrix.postScale(value, value, center.x, center.y);
        updateCenter();
    }

    /**
     * Degrees add to the total, and the matrix turns about the current center; positive values
     * turn clockwise on screen because y points down.
     */
    public void rotateBy(float degrees) {
        this.rotation += degrees;
        matrix.postRotate(degrees, center.x, center.y);
        updateCenter();
    }

    /**
     * Maps all five points, then takes the new center from the mapped middle pair.
     */
    private void updateCenter() {
        matrix.mapPoints(points, originalPoints);
        center.set(points[8], points[9]);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Returns early on a recycled bitmap, because drawing one throws. The overlay is placed at the
     * given left/top without the sticker's matrix.
     */
    public void drawWithOverlay(Canvas canvas, Bitmap overlay, float left, float top) {
        if (bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (showOverlay) {
            canvas.drawBitmap(overlay, left, top, null);
        }
    }

    /**
     * The bitmap is duplicated as a mutable ARGB_8888 copy. The matrix, points and center objects
     * are passed by reference, so transforming either sticker moves both. Focus and overlay flags
     * are not carried over.
     */
    public TouchSticker copy() {
        TouchSticker sticker = new TouchSticker(stickerId, name, key, bitmap.copy(Bitmap.Config.ARGB_8888, true));
        sticker.setLayer(layer);
        sticker.setTimestamp(timestamp);
        sticker.setMatrix(matrix);
        sticker.setPoints(points);
        sticker.setCenter(center);
        sticker.setTranslateX(translateX);
        sticker.setTranslateY(translateY);
        sticker.setScale(scale);
        sticker.setRotation(rotation);
        return sticker;
    }
}
