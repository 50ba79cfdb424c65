package com.zenrimex.cyvabex.conf.quick.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One button of the meeting tab: its label and its type (MeetingButtonAdapter's TYPE_OFF 0,
 * TYPE_JOIN 1, TYPE_ON 2, TYPE_LEAVE 3), which picks the icon and background.
 */
public class MeetingButtonItem implements MultiItemEntity {

    private final String name;
    private final int itemType;

    public MeetingButtonItem(String name, int itemType) {
        this.name = name;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
