/*
 * Holds one sticker entry built by StickerHelper.loadStickerGroups. The group name is fixed at
 * construction, while the display text, file name and premium flag are filled in through setters
 * as the sticker XML is read.
 */
package com.zenrimex.cyvabex.im.sticker;

public class Sticker {
    private String group;
    private String text;
    private String fileName;
    /**
     * Set from the current app mode, not from any XML value. It stays false when the item has no
     * needPremium tag.
     */
    private boolean needPremium;

    public Sticker(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isNeedPremium() {
        return needPremium;
    }

    public void setNeedPremium(boolean needPremium) {
        this.needPremium = needPremium;
    }

    @Override
    public String toString() {
        return "Sticker{" +
                "text='" + text + '\'' +
                ", fileName='" + fileName + '\'' +
                ", needPremium=" + needPremium +
                '}';
    }
}
