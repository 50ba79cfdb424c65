package com.zenrimex.cyvabex.ui.tabsearch;

import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.db.ServerMember;

import io.realm.aj;
import io.realm.am;
import io.realm.w;

class TabSearchQueries {
    /**
     * Every field condition uses the same casing. Call logs are sorted by sticky, then timestamp,
     * both descending.
     */
    static aj<Conversation> queryCallLogs(w realm, String query, io.realm.d casing) {
        return realm.b(Conversation.class)
                .a().d("uid", "9999-*")
                .c("name", query, casing).c()
                .c("serverGroup.sortKey", query, casing).b()
                .c().a().a("serverFriend.relationType", Integer.valueOf(13)).a()
                .c("name", query, casing).c()
                .c("serverFriend.nickName", query, casing).c()
                .c("serverFriend.sortKey", query, casing).b()
                .b()
                .a(new String[]{"sticky", "timestamp"}, new am[]{am.DESCENDING, am.DESCENDING})
                .g();
    }

    /**
     * Contacts match on name, nickname, CyvaBex ID or sort key, all with the given casing.
     */
    static aj<ServerFriend> queryContacts(w realm, String query, io.realm.d casing) {
        return BuddyRelationSync.queryAllRelations(realm)
                .g()
                .c("name", query, casing).c()
                .c("nickName", query, casing).c()
                .c("cyvabexId", query, casing).c()
                .c("sortKey", query, casing)
                .g();
    }

    static aj<ServerGroup> queryGroups(w realm, String query, io.realm.d casing) {
        return ServerGroupHelpers.queryAllGroups(realm)
                .g()
                .c("name", query, casing).c()
                .c("sortKey", query, casing)
                .g();
    }

    /**
     * Members match on name or sort key. SearchResult.load keeps one member per group.
     */
    static aj<ServerMember> queryMembers(w realm, String query, io.realm.d casing) {
        return ServerGroupHelpers.queryAllGroupMembers(realm)
                .g()
                .c("name", query, casing).c()
                .c("sortKey", query, casing)
                .g();
    }
}
