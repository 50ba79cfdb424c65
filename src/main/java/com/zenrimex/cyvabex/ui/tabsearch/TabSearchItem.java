/*
 * Pairs one adapter row value with its view type. The value's runtime type must match the type
 * constant, because toPerson and the adapter's binders cast it: Integer for headers, Conversation,
 * ServerFriend, ServerGroup or ServerMember for the rest. toPerson turns a data row into a Person.
 * Group rows and member rows both map to their group's id and name.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.model.Person;

class TabSearchItem<T> implements MultiItemEntity {
    static final int ITEM_TYPE_HEADER = 1;
    static final int ITEM_TYPE_CALL = 2;
    static final int ITEM_TYPE_CONTACT = 3;
    static final int ITEM_TYPE_GROUPS = 4;
    static final int ITEM_TYPE_MEMBERS = 5;

    private int itemType;

    private T value;

    TabSearchItem(int itemType, T value) {
        this.itemType = itemType;
        this.value = value;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    T getValue() {
        return value;
    }

    /**
     * True for every type above ITEM_TYPE_HEADER, that is call, contact, group and member rows.
     */
    boolean isDataRow() {
        return itemType > ITEM_TYPE_HEADER;
    }

    /**
     * Returns null for headers and any unknown type. DiffCallback relies on this and handles
     * headers before calling it.
     */
    Person toPerson() {
        Person ret = null;
        switch (itemType) {
            case ITEM_TYPE_CALL:
                ret = Person.fromCallRecord((Conversation) value);
                break;
            case ITEM_TYPE_CONTACT:
                ret = Person.fromFriend((ServerFriend) value);
                break;
            case ITEM_TYPE_GROUPS:
                ServerGroup group = (ServerGroup) value;
                ret = Person.fromIdsAndAvatars(null,
                        group.getGroupId(),
                        group.getGroupName(),
                        null,
                        null);
                break;
            case ITEM_TYPE_MEMBERS:
                ServerGroup memberGroup = ((ServerMember) value).getGroup();
                ret = Person.fromIdsAndAvatars(null,
                        memberGroup.getGroupId(),
                        memberGroup.getGroupName(),
                        null,
                        null);
                break;
        }
        return ret;
    }
}
