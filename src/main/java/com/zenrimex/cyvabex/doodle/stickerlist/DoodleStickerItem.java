package com.zenrimex.cyvabex.doodle.stickerlist;

/**
 * The Class DoodleStickerItem.
 *
 */
public class DoodleStickerItem {

    /**
     * Stays 0 unless StickerManager resolved a drawable, since it only stores identifiers greater
     * than zero.
     */
    private int resId;
    private String name;
    /**
     * Set only when the XML item has a needPremium tag. The tag's text is ignored, and the value
     * comes from the app mode alone.
     */
    private boolean needPremium;
    private String category;
    /**
     * When non-empty, the list adapter draws the item as text and ignores resId.
     */
    private String unicode;

    /**
     * Instantiates a new doodle sticker item.
     *
     * @param category the category
     */
    DoodleStickerItem(String category) {
        this.category = category;
    }

    /**
     * Gets the category.
     *
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * Gets the res id.
     *
     * @return the res id
     */
    public int getResId() {
        return resId;
    }

    /**
     * Sets the res id.
     *
     * @param resId the new res id
     */
    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Checks if premium is needed.
     *
     * @return true, if premium is needed
     */
    public boolean isNeedPremium() {
        return needPremium;
    }

    /**
     * Sets whether premium is needed.
     *
     * @param needVip whether premium is needed
     */
    public void setNeedPremium(boolean needVip) {
        this.needPremium = needVip;
    }

    /**
     * Gets the unicode.
     *
     * @return the unicode
     */
    public String getUnicode() {
        return unicode;
    }

    /**
     * Sets the unicode.
     *
     * @param unicode the new unicode
     */
    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }
}
