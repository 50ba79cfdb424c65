package com.zenrimex.cyvabex.ui.pick;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.calllog.CallLogRelation;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;

/**
 * One row of the pick list. T follows the type: an Integer string id for a header (1), otherwise
 * CallLogRelation (2), ServerFriend (3), ServerMember (4) or ServerGroup (5). The no-argument form
 * is the value-less placeholder that the adapter lines up with its header views.
 * Two rows are equal when they name the same id, so one person picked from the recent list also
 * shows as picked in the friend list.
 */
public class PickUserItem<T> implements MultiItemEntity {

    private final int itemType;
    private final T value;

    public PickUserItem() {
        this(0, null);
    }

    public PickUserItem(int itemType, T value) {
        this.itemType = itemType;
        this.value = value;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public T getValue() {
        return value;
    }

    /**
     * The uid of a person row or the id of a group row; null for headers and placeholders.
     */
    public String getId() {
        if (value == null) {
            return null;
        }
        switch (itemType) {
            case 2:
                return ((CallLogRelation) value).getUid();
            case 3:
                return ((ServerFriend) value).getUid();
            case 4:
                return ((ServerMember) value).getUid();
            case 5:
                return ((ServerGroup) value).getGroupId();
            default:
                return null;
        }
    }

    /**
     * Headers and placeholders can't be picked.
     */
    public boolean isSelectable() {
        return itemType > 1 && value != null;
    }

    /**
     * The picked person, or null for rows that name nobody.
     */
    public Person getPerson() {
        if (value == null) {
            return null;
        }
        switch (itemType) {
            case 2: {
                CallLogRelation relation = (CallLogRelation) value;
                ServerFriend friend = relation.getServerFriend();
                if (friend != null) {
                    return fromFriend(friend);
                }
                return Person.fromIds(null, relation.getUid(), CallLogUtils.getDisplayName(relation));
            }
            case 3:
                return fromFriend((ServerFriend) value);
            case 4:
                return Person.fromServerMember((ServerMember) value);
            case 5: {
                ServerGroup group = (ServerGroup) value;
                return Person.fromIdsAndAvatars(null, group.getGroupId(), group.getGroupName(), null, null);
            }
            default:
                return null;
        }
    }

    private static Person fromFriend(ServerFriend friend) {
        return Person.fromIdsAndAvatars(friend.getDisplayId(), friend.getUid(), friend.getDisplayName(),
                friend.getThumbnailUrl(), friend.getAvatarUrl());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PickUserItem)) {
            return false;
        }
        String id = getId();
        return id != null && TextUtils.equals(id, ((PickUserItem<?>) o).getId());
    }

    @Override
    public int hashCode() {
        String id = getId();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
