package com.zenrimex.cyvabex.plus.keepbuying;

/**
 * One row of the keep-buying list: a text and its start icon (0 for none).
 */
public class KeepBuyingItem {

    private final String text;
    private final int iconRes;

    public KeepBuyingItem(String text, int iconRes) {
        this.text = text;
        this.iconRes = iconRes;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }
}
