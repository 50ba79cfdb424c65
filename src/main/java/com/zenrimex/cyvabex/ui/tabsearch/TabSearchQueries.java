/*
 * Builds the Realm queries behind each search category. Each query matches by substring
 * containment with the caller's Case setting and returns RealmResults tied to the given Realm.
 * SearchResult.load takes all four result sets and removes overlaps between them. Only call logs
 * are explicitly sorted: sticky first, then newest by timestamp, both descending.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.db.ServerMember;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

class TabSearchQueries {
    /**
     * Matches either conversations whose uid fits the "9999-*" pattern and whose name or group
     * sort key contains the query, or conversations whose friend has relationType 13 and whose
     * name, friend nickname or friend sort key contains the query.
     */
    static RealmResults<Conversation> queryCallLogs(Realm realm, String query, io.realm.Case casing) {
        return realm.where(Conversation.class)
                .beginGroup().like("uid", "9999-*")
                .contains("name", query, casing).or()
                .contains("serverGroup.sortKey", query, casing).endGroup()
                .or().beginGroup().equalTo("serverFriend.relationType", Integer.valueOf(13)).beginGroup()
                .contains("name", query, casing).or()
                .contains("serverFriend.nickName", query, casing).or()
                .contains("serverFriend.sortKey", query, casing).endGroup()
                .endGroup()
                .sort(new String[]{"sticky", "timestamp"}, new Sort[]{Sort.DESCENDING, Sort.DESCENDING})
                .findAll();
    }

    /**
     * Contacts match on name, nickname, CyvaBex ID or sort key, all with the given casing.
     */
    static RealmResults<ServerFriend> queryContacts(Realm realm, String query, io.realm.Case casing) {
        return BuddyRelationSync.queryAllRelations(realm)
                .where()
                .contains("name", query, casing).or()
                .contains("nickName", query, casing).or()
                .contains("cyvabexId", query, casing).or()
                .contains("sortKey", query, casing)
                .findAll();
    }

    /**
     * Searches every group returned by queryAllGroups, by group name or sort key.
     */
    static RealmResults<ServerGroup> queryGroups(Realm realm, String query, io.realm.Case casing) {
        return ServerGroupHelpers.queryAllGroups(realm)
                .where()
                .contains("name", query, casing).or()
                .contains("sortKey", query, casing)
                .findAll();
    }

    /**
     * Several members of one group can match here. SearchResult.load keeps only the first per id
     * prefix.
     */
    static RealmResults<ServerMember> queryMembers(Realm realm, String query, io.realm.Case casing) {
        return ServerGroupHelpers.queryAllGroupMembers(realm)
                .where()
                .contains("name", query, casing).or()
                .contains("sortKey", query, casing)
                .findAll();
    }
}
