package com.zenrimex.cyvabex.doodle.stickerlist;

import java.util.List;

/**
 * The Class StickerGroup.
 *
 */
public class StickerGroup {
    private String category;
    /**
     * String resource identifier looked up by the XML title attribute. It is 0 when no string of
     * that name exists.
     */
    private int title;
    /**
     * True only when the XML flag is set and the app mode check in StickerManager passes.
     */
    private boolean needPremium;
    /**
     * Null until the closing group tag hands over the parsed list.
     */
    private List<DoodleStickerItem> stickers;

    /**
     * Instantiates a new sticker group.
     *
     * @param category the category
     */
    public StickerGroup(String category) {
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
     * Gets the title.
     *
     * @return the title
     */
    public int getTitle() {
        return title;
    }

    /**
     * Sets the title.
     *
     * @param title the new title
     */
    public void setTitle(int title) {
        this.title = title;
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
     * Gets the stickers.
     *
     * @return the stickers
     */
    public List<DoodleStickerItem> getStickers() {
        return stickers;
    }

    /**
     * Sets the stickers.
     *
     * @param stickers the new stickers
     */
    public void setStickers(List<DoodleStickerItem> stickers) {
        this.stickers = stickers;
    }
}
