package com.zenrimex.cyvabex.doodle;

/**
 * A sticker or a picture placed on a chat doodle. The id ties it to the sticker shown for it on
 * the doodle; name is the sticker's name or the picture's URL.
 */
public class DoodleItem {
    public static final int TYPE_STICKER = 1;
    public static final int TYPE_IMAGE = 2;

    private final int id;
    private final int type;
    private final String name;
    private final String packageId;
    private int size;
    private int alpha = 255;
    private float rotation;

    public DoodleItem(int id, int type, String name, String packageId) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.packageId = packageId;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getSize() {
        return size;
    }

    public int getAlpha() {
        return alpha;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * size is the item's width in doodle pixels, alpha runs 0 to 255, rotation is in degrees.
     */
    void transform(int size, int alpha, float rotation) {
        this.size = size;
        this.alpha = alpha;
        this.rotation = rotation;
    }
}
