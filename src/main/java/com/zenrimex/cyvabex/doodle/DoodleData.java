/*
 * A single mutable record for doodle playback and sticker state, where the type field decides
 * which public fields carry meaning. Each constructor fills one group of fields and sets type; the
 * rest keep Java defaults.
 */
package com.zenrimex.cyvabex.doodle;

public class DoodleData {
    /**
     * The id identifies a sticker across updates and deletes; width and height are set only by the
     * legacy sticker constructor, scale only by the id-based one.
     */
    public int id;
    public String name;
    public String unicode;
    /**
     * x and y are shared by point and sticker records and hold pixels when built by the recorder
     * or the cache.
     */
    public float x;
    public float y;
    public float width;
    public float height;
    public float scale;
    public float rotate;

    /**
     * Point-only fields; actionAttributes holds flag 1 on a stroke's first point and flag 2 on its
     * last.
     */
    public int interval;
    public int actionAttributes;
    public boolean isFast;

    /**
     * Brush-only fields, set by the type 3 constructor.
     */
    public int actionType;
    public float brushWidth;
    public int brushColor;

    public int type;   //1=point 2=sticker 3=brush 4=delete

    @Override
    public String toString() {
        return "DoodleData{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", unicode='" + unicode + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                ", scale=" + scale +
                ", rotate=" + rotate +
                ", interval=" + interval +
                ", actionAttributes=" + actionAttributes +
                ", isFast=" + isFast +
                ", actionType=" + actionType +
                ", brushWidth=" + brushWidth +
                ", brushColor=" + brushColor +
                ", type=" + type +
                '}';
    }

    /**
     * Legacy sticker shape with explicit width and height; rotate arrives as an int and widens to
     * float.
     */
    public DoodleData(String name, String unicode, float x, float y, float width, float height, int rotate, boolean isFast) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.unicode = unicode;
        this.rotate = rotate;
        this.isFast = isFast;
        this.type = 2;
    }

    public DoodleData(int interval, float x, float y, int actionAttributes, boolean isFast) {
        this.interval = interval;
        this.x = x;
        this.y = y;
        this.actionAttributes = actionAttributes;
        this.isFast = isFast;
        this.type = 1;
    }

    /**
     * Id-based sticker shape; width and height stay 0 here.
     */
    public DoodleData(int id, String name, String unicode, float x, float y, float scale, float rotate, boolean isFast) {
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.unicode = unicode;
        this.rotate = rotate;
        this.isFast = isFast;
        this.type = 2;
    }

    /**
     * Delete record: only id is set, and every other field keeps its default.
     */
    public DoodleData(int id) {
        this.id = id;
        this.type = 4;
    }

    public DoodleData(int actionType, float brushWidth, int brushColor) {
        this.actionType = actionType;
        this.brushWidth = brushWidth;
        this.brushColor = brushColor;
        this.type = 3;
    }
}
