/*
 * Flattens a SearchResult into the adapter's row list in a fixed order. Call rows come first with
 * no header. A Friends header and contact rows follow when there are friends. A single group
 * header follows when there are groups or members, with group rows before member rows. For
 * example, 2 calls, 0 friends, 1 group and 3 members give 7 rows: 2 call rows, 1 header, 1 group
 * row and 3 member rows. The keyword is carried along for the adapter's updateData.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.cyvabex.R;

import java.util.List;

class TabSearchRows {
    private String keyword;

    private List<TabSearchItem> rows = com.google.common.collect.Lists.newArrayList();

    TabSearchRows(SearchResult result) {
        keyword = result.getKeyword();

        for (Conversation conv : result.getCalls()) {
            rows.add(new TabSearchItem<>(TabSearchItem.ITEM_TYPE_CALL, conv));
        }

        if (result.getFriends().size() > 0) {
            rows.add(new TabSearchItem<>(TabSearchItem.ITEM_TYPE_HEADER, Integer.valueOf(R.string.Friends)));
            for (ServerFriend friend : result.getFriends()) {
                rows.add(new TabSearchItem<>(TabSearchItem.ITEM_TYPE_CONTACT, friend));
            }
        }

        // Groups and members share one header, so the header is added once when either list has
        // entries.
        if (result.getGroups().size() > 0 || result.getMembers().size() > 0) {
            rows.add(new TabSearchItem<>(TabSearchItem.ITEM_TYPE_HEADER, Integer.valueOf(R.string.title_group)));
            if (result.getGroups().size() > 0) {
                for (ServerGroup group : result.getGroups()) {
                    rows.add(new TabSearchItem<>(TabSearchItem.ITEM_TYPE_GROUPS, group));
                }
            }
            if (result.getMembers().size() > 0) {
                for (ServerMember member : result.getMembers()) {
                    rows.add(new TabSearchItem<>(TabSearchItem.ITEM_TYPE_MEMBERS, member));
                }
            }
        }
    }

    String getKeyword() {
        return keyword;
    }

    List<TabSearchItem> getRows() {
        return rows;
    }
}
