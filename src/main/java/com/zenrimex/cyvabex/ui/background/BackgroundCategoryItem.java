/*
 * Row model for the background menu, either a spacer (type 1) or an action row (type 2) with an
 * action number and a string resource label. The constructor and setters are private, so instances
 * come only from createSpace and create.
 */
package com.zenrimex.cyvabex.ui.background;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BackgroundCategoryItem implements MultiItemEntity {
    /**
     * 1, 2 or 3 on action rows, matched in BackgroundCategoryActivity.onItemClick; left at 0 on
     * spacers.
     */
    private int action;

    /**
     * String resource id shown by the adapter; 0 on spacers.
     */
    private int label;

    private int itemType;

    private BackgroundCategoryItem() {}

    private BackgroundCategoryItem setAction(int action) {
        this.action = action;
        return this;
    }

    public int getAction() {
        return action;
    }

    private BackgroundCategoryItem setLabel(int label) {
        this.label = label;
        return this;
    }

    public int getLabel() {
        return label;
    }

    private BackgroundCategoryItem setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Spacers get only their type; action and label stay 0.
     */
    public static BackgroundCategoryItem createSpace() {
        return new BackgroundCategoryItem().setItemType(1);
    }

    public static BackgroundCategoryItem create(int action, int label) {
        return new BackgroundCategoryItem().setAction(action).setLabel(label).setItemType(2);
    }
}
