/*
 * Keeps the local Realm copy of server groups and their members in step with server data. Query
 * helpers return live results. Write helpers either take a caller's Realm or hand their work to
 * TaskRunner as a RealmTask whose realm field they use, and most wrap it in one transaction that
 * is cancelled without rethrowing on any Throwable. Renames of groups and members are pushed into
 * matching Conversation and CallLog rows in the same transaction. Member changes end by
 * recomputing the group conversation's unread count, and removal goes through removeGroupsLocally,
 * which needs an open transaction.
 */
package com.zenrimex.cyvabex.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.bean.GroupGetPropertiesInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.document.DocumentManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.LabelHolder;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.StringUtils;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class ServerGroupHelpers {

    /**
     * Returns null both when the Realm is null or closed and when no group has the id, since
     * first(null) yields the given default on empty results.
     */
    public static ServerGroup findGroup(Realm realm, String groupId) {
        RealmResults<ServerGroup> results = queryGroupById(realm, groupId);
        if (results != null) {
            return results.first(null);
        }
        return null;
    }

    public static RealmResults<ServerGroup> queryGroupById(Realm realm, String groupId) {
        if (realm == null || realm.isClosed()) {
            return null;
        }
        return realm.where(ServerGroup.class)
                .equalTo("id", groupId)
                .findAll();
    }

    /**
     * Live results over all stored groups, ordered by sortKey ascending.
     */
    public static RealmResults<ServerGroup> queryAllGroups(Realm realm) {
        return realm.where(ServerGroup.class)
                .sort("sortKey", Sort.ASCENDING)
                .findAll();
    }

    /**
     * Members of every group, not of one group, ordered by sortKey ascending.
     */
    public static RealmResults<ServerMember> queryAllGroupMembers(Realm realm) {
        return realm.where(ServerMember.class)
                .sort("sortKey", Sort.ASCENDING)
                .findAll();
    }

    /**
     * Merges a server group list into Realm on TaskRunner. Unknown groups are copied in, and known
     * groups whose name changed get the new name and sortKey. Local groups absent from the list
     * are removed only when refreshAll is false, keeping their conversations and call logs. A null
     * or empty list with refreshAll false removes every local group, since the exclusion query
     * then has no conditions.
     */
    public static void refreshGroups(boolean refreshAll, ServerGroup... groups) {
        TaskRunner.run(new RealmTask<ServerGroup[]>("ServerGroupHelpers.refreshGroups", groups) {
            @Override
            protected void execute(ServerGroup... groups) {
                this.realm.beginTransaction();
                try {
                    // Each loop pass adds a notEqualTo on the group's id, so after the loop this
                    // query matches local groups missing from the input; e.g. local A, B, C and
                    // input A, D leaves B and C.
                    RealmQuery<ServerGroup> query = this.realm.where(ServerGroup.class);
                    for (int i = 0; groups != null && i < groups.length; i++) {
                        ServerGroup group = groups[i];
                        ServerGroup localGroup = this.realm.where(ServerGroup.class).equalTo("id", group.getGroupId()).findFirst();

                        // A new group is stored via ServerGroup.copyToRealm and then passed with
                        // its timestamp to GroupManager.updateGroupIfStale; a sticky group also
                        // has its sticky state passed to ConversationManager.
                        if (localGroup == null) {
                            ServerGroup.copyToRealm(this.realm, group);
                            GroupManager.updateGroupIfStale(group.getGroupId(), group.getTimestamp()).subscribe();
                            if (group.isSticky()) {
                                ConversationManager.updateSticky(group.getGroupId(), group.getGroupName(), group.getSticky());
                            }
                        } else if (!TextUtils.equals(localGroup.getGroupName(), group.getGroupName())) {
                            // A known group is changed only when its name differs, so its sortKey
                            // is refreshed only then, and below only rows whose name differs are
                            // rewritten.
                            localGroup.setGroupName(group.getGroupName());
                            localGroup.setSortKey(group.getSortKey());
                            // Sync group name to Conversation
                            Conversation conversation = this.realm.where(Conversation.class)
                                    .equalTo("uid", group.getGroupId())
                                    .notEqualTo("name", group.getGroupName())
                                    .findFirst();
                            if (conversation != null) {
                                conversation.setNameValue(group.getGroupName());
                            }
                            // Sync group name to CallLogs
                            for (CallLog callLog : this.realm.where(CallLog.class)
                                    .equalTo("uid", group.getGroupId())
                                    .notEqualTo("name", group.getGroupName())
                                    .findAll()) {
                                callLog.updateName(group.getGroupName());
                            }
                        }

                        query = query.notEqualTo("id", group.getGroupId());
                    }

                    // Local groups that are not in the given list
                    RealmResults<ServerGroup> remainedGroups = query.findAll();

                    String[] removed = new String[remainedGroups.size()];
                    for (int i = 0; i < remainedGroups.size(); i++) {
                        removed[i] = remainedGroups.get(i).getGroupId();
                    }

                    if (!refreshAll) {
                        removeGroupsLocally(this.realm, false, removed);
                    }
                    // A Throwable anywhere, even for one group, cancels the whole batch, so no
                    // group from this call is stored.
                    this.realm.commitTransaction();
                } catch (Throwable t) {
                    if (this.realm.isInTransaction()) {
                        this.realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Renames a group from fetched properties. The query matches only when the stored name
     * differs, so an unchanged name or an unknown id returns before any transaction. Inside the
     * transaction the name, its pinyin sortKey, the linked Conversation name and every CallLog
     * name are updated, and a copy of the group goes to GroupManager.updateGroupSettings.
     */
    public static void updateGroupProperties(String groupId, GroupGetPropertiesInfo info) {
        TaskRunner.run(new RealmTask<GroupGetPropertiesInfo>("ServerGroupHelpers.updateGroupProperties", info) {
            @Override
            protected void execute(GroupGetPropertiesInfo properties) {
                String id = groupId;
                String name = properties.getProperties().getName();
                ServerGroup group = realm.where(ServerGroup.class)
                        .equalTo("id", id)
                        .notEqualTo("name", name)
                        .findFirst();
                if (group == null) {
                    return;
                }
                realm.beginTransaction();
                try {
                    group.setGroupName(name);
                    group.setSortKey(StringUtils.toPinyin(name));
                    // The copy is taken after the name and sortKey are set, so it carries both.
                    GroupManager.updateGroupSettings(group.copy()).subscribe();
                    // Sync name to Conversation
                    Conversation conversation = realm.where(Conversation.class)
                            .equalTo("uid", group.getGroupId())
                            .notEqualTo("name", name)
                            .findFirst();
                    if (conversation != null) {
                        conversation.setNameValue(name);
                    }
                    // Sync name to CallLogs
                    for (CallLog callLog : realm.where(CallLog.class)
                            .equalTo("uid", group.getGroupId())
                            .notEqualTo("name", name)
                            .findAll()) {
                        callLog.updateName(name);
                    }
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Stores the group's new invitation permission; emits true when the group was found and
     * written, false otherwise.
     */
    public static Observable<Boolean> updatePermission(String groupId, int permission) {
        // Nothing runs until subscription; the Realm is opened on the subscribing thread and
        // closed by try-with-resources whichever way the callable returns.
        return Observable.fromCallable(() -> {
            try (Realm realm = RealmHelper.getRealm()) {
                ServerGroup group = findGroup(realm, groupId);
                if (group == null) {
                    return false;
                }
                realm.beginTransaction();
                try {
                    group.setPermission(permission);
                    realm.commitTransaction();
                    return true;
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    return false;
                }
            }
        });
    }

    /**
     * Runs removeGroupsLocally for the given ids in one transaction on TaskRunner; removeCallLogs
     * true also deletes each group's conversation and call logs.
     */
    public static void dropOutGroups(boolean removeCallLogs, String... groupIds) {
        TaskRunner.run(new RealmTask<String[]>("ServerGroupHelpers.dropOutGroups", groupIds) {
            @Override
            protected void execute(String... groupIds1) {
                realm.beginTransaction();
                try {
                    removeGroupsLocally(realm, removeCallLogs, groupIds1);
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * The caller must hold an open transaction, since every deletion here needs one. No ids, or no
     * stored group among them, makes this a no-op.
     */
    private static void removeGroupsLocally(Realm realm, boolean removeCallLogs, String... groupIds) {
        if (groupIds.length == 0) {
            return;
        }

        RealmResults<ServerGroup> groups = realm.where(ServerGroup.class)
                .in("id", groupIds)
                .findAll();
        if (groups.where().count() == 0) {
            return;
        }

        for (ServerGroup group : groups) {
            String groupId = group.getGroupId();

            if (removeCallLogs) {
                // Delete local conversation
                Conversation conversation = realm.where(Conversation.class).equalTo("uid", groupId).findFirst();
                if (conversation != null) {
                    conversation.deleteFromRealm();
                }
                // Delete local call logs
                for (CallLog callLog : realm.where(CallLog.class).equalTo("uid", groupId).findAll()) {
                    // Documents tied to a call log are released before the row is deleted, while
                    // the call log can still be read.
                    DocumentManager.releaseCallLogDocuments(realm, callLog);
                    callLog.deleteFromRealm();
                }
            }

            // Delete group
            group.getMembers().deleteAllFromRealm();
            group.deleteFromRealm();

            // A LabelHolder with the group id is posted per removed group, inside the caller's
            // transaction and before its commit.
            org.greenrobot.eventbus.EventBus.getDefault().post(new LabelHolder(groupId));
        }
    }

    /**
     * Read-only: when the group is stored locally, starts a property fetch and a staleness check
     * with its stored timestamp; an unknown id does nothing.
     */
    public static void updateGroup(String groupId) {
        TaskRunner.run(new RealmTask<String>("ServerGroupHelpers.updateGroup", groupId) {
            @Override
            protected void execute(String groupId) {
                ServerGroup group = realm.where(ServerGroup.class).equalTo("id", groupId).findFirst();
                if (group == null) {
                    return;
                }
                GroupManager.fetchGroupProperties(group.getGroupId()).subscribe();
                GroupManager.updateGroupIfStale(group.getGroupId(), group.getTimestamp()).subscribe();
            }
        });
    }

    /**
     * Treats members as the complete member list: each is inserted or updated, every other member
     * of the group is deleted, the group's timestamp becomes syncTime and its conversation's
     * unread count is recomputed. An unknown group id returns without a transaction.
     */
    public static void setGroupMembers(String groupId, long syncTime, ServerMember... members) {
        TaskRunner.run(new RealmTask<ServerMember[]>("ServerGroupHelpers.setGroupMembers", members) {
            @Override
            protected void execute(ServerMember[] members1) {
                ServerGroup group = realm.where(ServerGroup.class).equalTo("id", groupId).findFirst();
                if (group == null) {
                    return;
                }

                realm.beginTransaction();
                try {
                    upsertMembers(realm, group, members1);
                    removeMembersExcept(group, members1);
                    group.setTimestamp(syncTime);
                    refreshGroupCallLogs(realm, groupId);
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Applies a member delta: additions and updates both go through upsertMembers, and removals
     * are given as uids. Any of the three arrays may be null, which counts as empty; an unknown
     * group id returns without a transaction.
     */
    public static void updateGroupMembers(String groupId, long syncTime,
                                          ServerMember[] membersToAdd, ServerMember[] membersToUpdate, String[] membersToRemove) {
        TaskRunner.run(new RealmTask<Void>("ServerGroupHelpers.updateGroupMembers", null) {
            @Override
            protected void execute(Void input) {
                ServerGroup group = realm.where(ServerGroup.class).equalTo("id", groupId).findFirst();
                if (group == null) {
                    return;
                }

                realm.beginTransaction();
                try {
                    upsertMembers(realm, group, membersToAdd);
                    upsertMembers(realm, group, membersToUpdate);
                    int count = membersToRemove != null ? membersToRemove.length : 0;
                    if (count > 0) {
                        // Builds one OR-chained query over this group's members, e.g. removals u1
                        // and u2 give id equal to joinId(groupId, u1) or id equal to
                        // joinId(groupId, u2); a uid with no stored member matches nothing.
                        RealmQuery<ServerMember> query = group.getMembers().where();
                        for (int i = 0; i < count; i++) {
                            if (i > 0) {
                                query.or();
                            }
                            query.equalTo("id", ServerMember.joinId(groupId, membersToRemove[i]));
                        }
                        query.findAll().deleteAllFromRealm();
                    }
                    group.setTimestamp(syncTime);
                    refreshGroupCallLogs(realm, groupId);
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously on the given Realm through executeTransaction, which commits on return
     * and cancels and rethrows on failure; it cannot be called while that Realm already has a
     * transaction open.
     */
    public static void updateMemberName(Realm realm, String groupId, String uid, String name) {
        realm.executeTransaction(realm1 -> applyMemberName(groupId, uid, name, realm1));
    }

    /**
     * No-op when the member is missing or already has this name. Otherwise the name is set, and
     * every CallLog whose uid equals the member's id prefix, whose sender is this member and whose
     * senderName differs takes the member's raw name.
     */
    private static void applyMemberName(String groupId, String uid, String name, Realm realm) {
        ServerMember member = realm.where(ServerMember.class)
                .equalTo("id", ServerMember.joinId(groupId, uid))
                .notEqualTo("name", name)
                .findFirst();
        if (member == null) {
            return;
        }

        member.setMemberName(name);
        // Sync member name to CallLogs
        for (CallLog callLog : realm.where(CallLog.class)
                .equalTo("uid", member.getIdPrefix())
                .equalTo("senderUid", member.getUid())
                .notEqualTo("senderName", member.getMemberNameRaw())
                .findAll()) {
            callLog.updateSenderName(member.getMemberNameRaw());
        }
    }

    /**
     * copyToRealmOrUpdate on the uid primary key keeps one record per current user, overwriting
     * the previous time.
     */
    public static void updateFetchAllGroupTime(long time) {
        TaskRunner.run(new RealmTask<Long>("ServerGroupHelpers.updateFetchAllGroupTime", time) {
            @Override
            protected void execute(Long v) {
                realm.beginTransaction();
                try {
                    GroupFetchRecord record = new GroupFetchRecord();
                    record.setUid(ProfileManager.getInstance().getUid());
                    record.updateFetchTime(v);
                    realm.copyToRealmOrUpdate(record);
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Returns -1 when the current user has no record yet.
     */
    public static long getFetchAllGroupTime(Realm realm) {
        GroupFetchRecord record = realm.where(GroupFetchRecord.class)
                .equalTo("uid", ProfileManager.getInstance().getUid())
                .findFirst();
        return record != null ? record.getFetchTime() : -1;
    }

    /**
     * Only hands the conversation whose uid is the group id to
     * ConversationManager.updateUnreadCount; with no such conversation nothing happens.
     */
    private static void refreshGroupCallLogs(Realm realm, String groupId) {
        Conversation conversation = realm.where(Conversation.class).equalTo("uid", groupId).findFirst();
        if (conversation == null) {
            return;
        }
        ConversationManager.updateUnreadCount(realm, conversation);
    }

    /**
     * Must run inside a transaction; a null array does nothing. Members are matched by member id.
     * A new one gets its display name as name and, in pinyin, as sortKey, is linked to its friend
     * and group, and is copied into Realm. An existing one has only its changed name, sortKey and
     * relation type written, using the server's raw name and sortKey.
     */
    private static void upsertMembers(Realm realm, ServerGroup group, ServerMember... members) {
        for (int i = 0, count = members != null ? members.length : 0; i < count; i++) {
            ServerMember serverMember = members[i];
            ServerMember localMember = realm.where(ServerMember.class).equalTo("id", serverMember.getMemberId()).findFirst();

            if (localMember == null) {
                localMember = new ServerMember();
                localMember.setMemberId(serverMember.getMemberId());
                localMember.setUid(serverMember.getUid());
                localMember.setMemberName(serverMember.getDisplayName());
                localMember.setSortKey(StringUtils.toPinyin(serverMember.getDisplayName()));
                localMember.setRelationType(serverMember.getRelationType());
                ServerFriend friend = BuddyRelationSync.findOrCreateFriend(realm, serverMember.getUid(), null, false,
                        serverMember.getDisplayName(), serverMember.getAvatarUrl(), serverMember.getHdAvatarUrl(), null);
                if (friend != null) {
                    localMember.setFriend(friend);
                }
                localMember.setGroup(group);
                // The managed copy replaces the local variable so the call-log sync below reads
                // the stored object.
                localMember = realm.copyToRealm(localMember);
            } else {
                if (!TextUtils.equals(localMember.getMemberNameRaw(), serverMember.getMemberNameRaw())) {
                    localMember.setMemberName(serverMember.getMemberNameRaw());
                }
                if (!TextUtils.equals(localMember.getSortKey(), serverMember.getSortKey())) {
                    localMember.setSortKey(serverMember.getSortKey());
                }
                if (localMember.getRelationType() != serverMember.getRelationType()) {
                    localMember.setRelationType(serverMember.getRelationType());
                }
            }
            // Sync member name to CallLogs
            for (CallLog callLog : realm.where(CallLog.class)
                    .equalTo("uid", localMember.getIdPrefix())
                    .equalTo("senderUid", localMember.getUid())
                    .notEqualTo("senderName", localMember.getMemberNameRaw())
                    .findAll()) {
                // This sync runs for new and existing members alike, so call logs from this sender
                // in the member's group end up with the member's current raw name.
                callLog.updateSenderName(localMember.getMemberNameRaw());
            }
        }
    }

    /**
     * Deletes from this group's members every row whose id is not among the given members' ids.
     */
    private static void removeMembersExcept(ServerGroup group, ServerMember... members) {
        List<String> keepMemberIds = Lists.newArrayList();
        for (ServerMember member : members) {
            keepMemberIds.add(member.getMemberId());
        }
        RealmQuery<ServerMember> query = group.getMembers().where()
                .not().in("id", keepMemberIds.toArray(new String[0]));
        query.findAll().deleteAllFromRealm();
    }

    /**
     * Zips two single values only to pass the application context and group id into one function.
     * The Realm is opened and closed inside it, and the result is group.copy() with its sorted
     * member list attached. A missing group ends the stream with an error carrying CodedException
     * -118, and scheduling comes from RxDisposables.defaultSchedulerToMain().
     */
    public static Observable<ServerGroup> loadGroupRx(Context context, String groupId) {
        return Observable.zip(
                Observable.just(context.getApplicationContext()),
                Observable.just(groupId),
                (c, p) -> {
                    try (Realm realm = RealmHelper.getRealm(c)) {
                        ServerGroup group = findGroup(realm, p);
                        if (group == null) {
                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(-118));
                        }

                        return group.copy().setMemberList(group.getMemberListSorted());
                    }
                }
        )
                .compose(RxDisposables.defaultSchedulerToMain());
    }

}
