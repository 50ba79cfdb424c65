package com.zenrimex.cyvabex.ui.pick;

import android.content.Context;

import com.cyvabex.R;
import com.zenrimex.cyvabex.calllog.CallLogRelation;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the query results of the pick screen into adapter rows: each non-empty section gets a
 * header row (type 1) and then one row per entry. Without a group it lists the recent histories
 * (type 2) and the friends (type 3); with one it lists the group (type 5) and its members (type 4).
 */
class PickItemListBuilder {

    private final List<CallLogRelation> callLogs;
    private final List<ServerFriend> friends;
    private final List<ServerMember> members;
    private final ServerGroup group;

    PickItemListBuilder(List<CallLogRelation> callLogs, List<ServerFriend> friends) {
        this.callLogs = callLogs;
        this.friends = friends;
        this.members = null;
        this.group = null;
    }

    PickItemListBuilder(List<ServerMember> members, ServerGroup group, Context context) {
        this.callLogs = null;
        this.friends = null;
        this.members = members;
        this.group = group;
    }

    List<PickUserItem> build() {
        List<PickUserItem> items = new ArrayList<>();
        if (callLogs != null && !callLogs.isEmpty()) {
            items.add(new PickUserItem<>(1, R.string.pick_header_recent));
            for (CallLogRelation callLog : callLogs) {
                items.add(new PickUserItem<>(2, callLog));
            }
        }
        if (friends != null && !friends.isEmpty()) {
            items.add(new PickUserItem<>(1, R.string.Friends));
            for (ServerFriend friend : friends) {
                items.add(new PickUserItem<>(3, friend));
            }
        }
        if (group != null) {
            items.add(new PickUserItem<>(1, R.string.pick_header_group));
            items.add(new PickUserItem<>(5, group));
        }
        if (members != null && !members.isEmpty()) {
            items.add(new PickUserItem<>(1, R.string.pick_header_members));
            for (ServerMember member : members) {
                items.add(new PickUserItem<>(4, member));
            }
        }
        return items;
    }
}
