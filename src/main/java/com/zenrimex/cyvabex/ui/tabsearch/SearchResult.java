/*
 * Builds a de-duplicated snapshot of search hits from four Realm result sets: call logs, friends,
 * groups and group members. load walks the call logs first and records their uids, then drops
 * friends whose uid and groups whose id is among those call uids. It keeps one member row per id
 * prefix and drops groups already shown through a member row. Each kept entry comes from a copy
 * call on the matched object, not the result-set object itself.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.error.CodedException;

import io.realm.RealmResults;

import java.util.List;

class SearchResult {
    /**
     * Starts empty and the lists start non-null, so an empty result from create() can be read
     * without null checks.
     */
    private String keyword = "";

    private List<Conversation> calls = com.google.common.collect.Lists.newArrayList();
    private List<ServerFriend> friends = com.google.common.collect.Lists.newArrayList();
    private List<ServerGroup> groups = com.google.common.collect.Lists.newArrayList();
    private List<ServerMember> members = com.google.common.collect.Lists.newArrayList();

    private SearchResult() {
    }

    static SearchResult create() {
        return new SearchResult();
    }

    static SearchResult load(String keyword,
                             RealmResults<Conversation> calls,
                             RealmResults<ServerFriend> friends,
                             RealmResults<ServerGroup> groups,
                             RealmResults<ServerMember> members) throws CodedException {
        // Call log uids drive the friend and group exclusions. Member id prefixes collected in
        // groupUids drive the group exclusion.
        SearchResult result = SearchResult.create();

        final List<String> callUids = com.google.common.collect.Lists.newArrayList();
        final List<String> friendUids = com.google.common.collect.Lists.newArrayList();
        final List<String> groupUids = com.google.common.collect.Lists.newArrayList();

        result.keyword = keyword;
        for (Conversation c : calls) {
            // For a group conversation, the first member whose name contains the keyword has its
            // raw name stored as the remark. The adapter then shows that name on a second line.
            // The remark is set before the copy so the copy carries it.
            ServerGroup g = c.getServerGroup();
            if (g != null && g.getMembers() != null) {
                ServerMember m = g.getMembers().where()
                        .contains("name", keyword, TabSearchActivity.insensitiveCase)
                        .findFirst();
                if (m != null) {
                    c.setRemark(m.getMemberNameRaw());
                }
            }
            Conversation cp = c.copyConversation();
            result.calls.add(cp);
            callUids.add(c.getUid());
        }
        // Friends already listed as call logs are skipped
        for (ServerFriend f : friends.where()
                .not().in("uid", callUids.toArray(new String[0]))
                .findAll()) {
            ServerFriend cp = f.copy();
            friendUids.add(cp.getUid());
            result.friends.add(cp);
        }
        // One member row per group, and none for groups already listed as call logs
        for (ServerMember m : members) {
            // groupUids works as a seen-set. For example, members A and B with prefix "g1": A is
            // kept and "g1" is recorded, then B is skipped.
            if (callUids.contains(m.getIdPrefix())
                    || groupUids.contains(m.getIdPrefix())) {
                continue;
            }
            ServerMember cp = m.copy();
            // The copied member's group gets the source group's sorted member list.
            cp.getGroup().setMemberList(m.getGroup().getMemberListSorted());
            groupUids.add(cp.getIdPrefix());
            result.members.add(cp);
        }
        // A group matched both by name and through a member appears only once, as a member row,
        // because groups are filtered after the member loop has filled groupUids.
        for (ServerGroup g : groups.where()
                .not().in("id", callUids.toArray(new String[0]))
                .and().not().in("id", groupUids.toArray(new String[0]))
                .findAll()) {
            ServerGroup cp = g.copy();
            cp.setMemberList(g.getMemberListSorted());
            result.groups.add(cp);
        }
        return result;
    }

    String getKeyword() {
        return keyword;
    }

    List<Conversation> getCalls() {
        return calls;
    }

    List<ServerFriend> getFriends() {
        return friends;
    }

    List<ServerGroup> getGroups() {
        return groups;
    }

    List<ServerMember> getMembers() {
        return members;
    }
}
