/*
 * Keeps a Realm table of ServerFriend rows in step with the friend relations a server reports.
 * Each row holds a local and a server copy of relation type, name, mute and sticky.
 * loadPendingItems finds rows whose local values the server has not yet matched. The two sync
 * methods merge incoming server lists into the rows inside a single write transaction and record
 * the sync base time through saveVersion. loadVersion reads that base time back. On any Throwable,
 * a sync cancels its transaction, so none of that transaction's writes are kept, and the method
 * returns normally.
 */
package com.zenrimex.cyvabex.contact2;

import android.text.TextUtils;

import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.SuggestedContactManager;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.Realm;

import java.util.List;

public class RelationSync {

    /**
     * Skips the current user's row and the system user's row. A row counts as pending if its
     * relation type, mute or sticky differs from the server copy. It also counts if it has a
     * non-empty local name that differs from the server name and isRelationType13 or
     * isRelationType16 is true. The returned objects are managed by the passed Realm.
     */
    static List<ServerFriend> loadPendingItems(Realm realm) {
        List<ServerFriend> pendingItems = com.google.common.collect.Lists.newArrayList();
        for (ServerFriend dataItem : realm
                .where(ServerFriend.class)
                .notEqualTo("uid", ProfileManager.getInstance().getUid())
                .notEqualTo("uid", UserIdUtils.getSystemUserId())
                .findAll()) {
            // Because && binds tighter than ||, the name test needs all three of its parts to
            // hold, while any one of the other three mismatches is enough on its own.
            if (dataItem.getRelationType() != dataItem.getServerRelationType()
                    || !TextUtils.isEmpty(dataItem.getName()) && !dataItem.getName().equals(dataItem.getServerName()) && (dataItem.isRelationType13() || dataItem.isRelationType16())
                    || dataItem.getMute() != dataItem.getServerMute()
                    || dataItem.getSticky() != dataItem.getServerSticky()) {
                pendingItems.add(dataItem);
                Logger.info("DebugRelationType", "pendingDataItem=" + dataItem.toBriefString());
            }
        }
        return pendingItems;
    }

    /**
     * Returns at once when baseTime is 0 and all three lists are empty. Otherwise it writes
     * baseTime, merges customFriendList and changeFriendList into the table, and marks rows keyed
     * by a contact phone.
     */
    static void syncRelations(Realm realm, long baseTime, List<ServerFriend> customFriendList, List<ServerFriend> changeFriendList, List<String> contactPhoneList) {
        boolean hasData = baseTime != 0 || !customFriendList.isEmpty() || !changeFriendList.isEmpty() || !contactPhoneList.isEmpty();
        if (!hasData) {
            return;
        }
        // Custom friends whose phone is in contactPhoneList are saved as registered suggested
        // contacts and removed from the caller's customFriendList, so they are not merged below.
        // This step runs before the transaction begins, so it is not part of it.
        if (contactPhoneList.size() > 0 && customFriendList.size() > 0) {
            List<ServerFriend> removedFriendList = com.google.common.collect.Lists.newArrayList();
            for (int i = 0; i < customFriendList.size(); i++) {
                ServerFriend dataItem = customFriendList.get(i);
                if (!TextUtils.isEmpty(dataItem.getPhone()) && contactPhoneList.contains(dataItem.getPhone())) {
                    String serverUri = UserIdUtils.formatUserUriX("phone", dataItem.getPhone());
                    SuggestedContactManager.saveRegisteredContact(realm, dataItem.getUid(), serverUri, dataItem.getDisplayName(), dataItem.getUid(), dataItem.getDisplayName(), System.currentTimeMillis(), -1, false);
                    removedFriendList.add(dataItem);
                }
            }
            // Removing after the indexed loop keeps the indexes valid while iterating.
            customFriendList.removeAll(removedFriendList);
        }
        realm.beginTransaction();
        try {
            // The stored base time is replaced by baseTime, even when baseTime is 0 and only a
            // list was non-empty.
            saveVersion(realm, baseTime);
            List<ServerFriend> updateDataList = com.google.common.collect.Lists.newArrayList();
            updateDataList.addAll(customFriendList);
            updateDataList.addAll(changeFriendList);
            // A row that already exists for the uid gets a field-by-field merge. A new item is
            // inserted unless its relation type is 15 and UserIdUtils treats its uid as neither a
            // uid nor a system uid. It is also skipped when some row already has this uid as its
            // phone. A newly inserted sticky friend also updates the conversation's sticky state.
            for (ServerFriend dataItem : updateDataList) {
                ServerFriend origin = realm.where(ServerFriend.class).equalTo("uid", dataItem.getUid()).findFirst();
                if (origin != null) {
                    updateRelation(origin, dataItem);
                } else if (dataItem.getRelationType() != 15
                        || UserIdUtils.isUid(dataItem.getUid())
                        || UserIdUtils.isSystemUid(dataItem.getUid())) {
                    ServerFriend existed = realm.where(ServerFriend.class).equalTo("phone", dataItem.getUid()).findFirst();
                    if (existed == null) {
                        ServerFriend.saveFriend(realm, dataItem);
                        if (dataItem.isSticky()) {
                            ConversationManager.updateSticky(dataItem.getUid(), dataItem.getDisplayName(), dataItem.getSticky());
                        }
                    }
                }
            }
            // Every row whose uid is one of the contact phones gets server relation type 15.
            if (contactPhoneList.size() > 0) {
                for (ServerFriend dataItem : realm.where(ServerFriend.class).in("uid", contactPhoneList.toArray(new String[0])).findAll()) {
                    dataItem.updateServerRelationType(15);
                }
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Treats friendList as the complete server list. It does nothing when baseTime is 0. It merges
     * each item the same way syncRelations does. Any row absent from the list then gets server
     * relation type 15. Example: the table holds A, B and C, and friendList holds only A; B and C
     * become 15 unless they already are.
     */
    static void syncRelationsFromServer(Realm realm, long baseTime, List<ServerFriend> friendList) {
        if (baseTime == 0) {
            return;
        }
        realm.beginTransaction();
        try {
            saveVersion(realm, baseTime);
            // Every incoming uid is collected, including those that are not inserted, so all of
            // them are exempt from the reset to 15 below.
            List<String> uidList = com.google.common.collect.Lists.newArrayList();
            for (ServerFriend dataItem : friendList) {
                uidList.add(dataItem.getUid());
                ServerFriend origin = realm.where(ServerFriend.class).equalTo("uid", dataItem.getUid()).findFirst();
                if (origin != null) {
                    updateRelation(origin, dataItem);
                } else if (dataItem.getRelationType() != 15
                        || UserIdUtils.isUid(dataItem.getUid())
                        || UserIdUtils.isSystemUid(dataItem.getUid())) {
                    ServerFriend exsited = realm.where(ServerFriend.class).equalTo("phone", dataItem.getUid()).findFirst();
                    if (exsited == null) {
                        ServerFriend.saveFriend(realm, dataItem);
                        if (dataItem.isSticky()) {
                            ConversationManager.updateSticky(dataItem.getUid(), dataItem.getDisplayName(), dataItem.getSticky());
                        }
                    }
                }
            }
            for (ServerFriend dataItem : realm.where(ServerFriend.class)
                    .notEqualTo("serverRelationType", 15)
                    .beginGroup()
                    .not()
                    .in("uid", uidList.toArray(new String[0]))
                    .endGroup()
                    .findAll()) {
                dataItem.updateServerRelationType(15);
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Copies server-side values from newData onto the stored row, writing only fields that
     * changed. The local name follows the server name only while the two were equal. Example: name
     * "Ann", server name "Ann", new server name "Anna" gives name "Anna" and the new sort key.
     * With name "Mom", only the server name changes. Mute and sticky update only their server
     * copies, so a local difference stays visible to loadPendingItems.
     */
    private static void updateRelation(ServerFriend originData, ServerFriend newData) {
        if (!TextUtils.equals(originData.getCyvabexId(), newData.getCyvabexId())) {
            originData.updateCyvabexId(newData.getCyvabexId());
        }
        if (!TextUtils.equals(originData.getAvatarUrl(), newData.getAvatarUrl())) {
            originData.updateAvatarUrl(newData.getAvatarUrl());
        }
        if (!TextUtils.equals(originData.getServerName(), newData.getServerName())) {
            if (TextUtils.equals(originData.getName(), originData.getServerName())) {
                originData.updateName(newData.getServerName());
                originData.updateSortKey(newData.getSortKey());
            }
            originData.updateServerName(newData.getServerName());
        }
        // The local relation type is replaced only when it had no pending change, meaning it
        // equalled the server type. Otherwise the local value is kept and only the server type
        // moves, through the check below.
        if (originData.getRelationType() == originData.getServerRelationType()) {
            if (originData.getRelationType() != newData.getRelationType()) {
                Logger.info("DebugRelationType", "changeRelationType, " + originData.toBriefString() + " => " + newData.toBriefString());
                originData.withRelationType(newData.getRelationType());
                originData.updateServerRelationType(newData.getServerRelationType());
            }
        }
        if (originData.getServerRelationType() != newData.getServerRelationType()) {
            Logger.info("DebugRelationType", "changeServerRelationType, " + originData.toBriefString() + " => " + newData.toBriefString());
            originData.updateServerRelationType(newData.getServerRelationType());
        }
        if (!TextUtils.equals(originData.getTag(), newData.getTag())) {
            originData.updateTag(newData.getTag());
        }
        if (originData.getServerMute() != newData.getServerMute()) {
            originData.updateServerMute(newData.getServerMute());
        }
        if (originData.getServerSticky() != newData.getServerSticky()) {
            originData.updateServerSticky(newData.getServerSticky());
        }
    }

    /**
     * Uses the first RelationSyncState row, whatever uid it was created with. The first time, it
     * creates the row keyed by the current profile uid. createObject needs an open write
     * transaction, and both callers call this inside theirs.
     */
    static void saveVersion(Realm realm, long baseTime) {
        RelationSyncState relationSyncState = realm.where(RelationSyncState.class).findFirst();
        if (relationSyncState == null) {
            relationSyncState = realm.createObject(RelationSyncState.class, ProfileManager.getInstance().getUid());
        }
        if (baseTime != relationSyncState.getBaseTime()) {
            relationSyncState.updateBaseTime(baseTime);
        }
    }

    /**
     * Returns 0 when no state row exists or the query throws. With 0, syncRelationsFromServer does
     * nothing.
     */
    public static long loadVersion(Realm realm) {
        long baseTime = 0;
        try {
            RelationSyncState relationSyncState = (RelationSyncState) realm.where(RelationSyncState.class).findFirst();
            baseTime = relationSyncState != null ? relationSyncState.getBaseTime() : 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return baseTime;
    }
}
