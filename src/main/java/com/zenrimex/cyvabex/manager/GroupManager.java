/*
 * Keeps the local group store in step with the group server: the public methods build JSON request
 * bodies, send them through GroupRequests as RxJava Observables, and write the replies into the
 * store through ServerGroupHelpers. Refresh payloads come from refreshGroupsSince and
 * updateGroupIfStale or from the local broadcast receiver. They end in applyGroupRefreshInfo for
 * the group list or in fetchGroupMembers for one group's members. The Boolean methods end with
 * onErrorReturnItem(false), directly or through updateGroupSettings, while the String and
 * ServerGroup methods pass errors on to the subscriber. The only shared state is the static
 * receiver set by registerGroupReceiver.
 */
package com.zenrimex.cyvabex.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrimex.cyvabex.bean.GroupCreateInfo;
import com.zenrimex.cyvabex.bean.GroupGetPropertiesInfo;
import com.zenrimex.cyvabex.bean.GroupRefreshInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.GroupRequests;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;
import io.realm.ImportFlag;
import io.realm.Realm;

public class GroupManager {
    /**
     * Holds the single change receiver; once it is non-null, later registerGroupReceiver calls
     * register nothing.
     */
    private static BroadcastReceiver groupChangeReceiver;

    /**
     * Applies a refresh payload that is already in hand without a network request; the receiver
     * uses it when the notification's base time matches the stored one.
     */
    static void refreshGroupsFromJson(String info) {
        applyGroupRefreshInfo(info);
    }

    /**
     * Emits one ServerGroup built from the server's reply, after the group and its members are
     * stored and the new-group notification is sent. Errors reach the subscriber.
     */
    public static Observable<ServerGroup> createGroup(String groupName, List<Person> members) {
        Person self = Person.forCurrentUser();
        // Inserts the current user at index 0 of the caller's list, so the list must accept add
        // and the caller sees the change.
        members.add(0, self);

        // 获取 ServerMember[]
        final List<ServerMember> serverMembers = com.google.common.collect.Lists.newArrayList();
        // Builds one ServerMember per person, in list order, with the current user first; member
        // ids are not known yet and are set after the server replies.
        for (int i = 0; i < members.size(); i++) {
            ServerMember serverMember = new ServerMember();
            serverMember.setUid(members.get(i).getUid());
            serverMember.setMemberName(members.get(i).getDisplayName());
            serverMember.setSortKey(StringUtils.toPinyin(members.get(i).getDisplayName()));
            // The member for whom isSelf holds is sent with relation type 257 and every other
            // member with 259.
            serverMember.setRelationType(members.get(i).isSelf()
                    ? 257
                    : 259);
            serverMembers.add(serverMember);
        }

        return Observable.just(new Pair<String, List<ServerMember>>(groupName, serverMembers))
                .map(pair -> {
                    List<ServerMember> memberList = pair.getSecond();
                    ServerMember[] memberArray = memberList.toArray(new ServerMember[0]);
                    // The JSON body is built here, before member ids exist, so the ids are never
                    // part of the request.
                    JSONArray membersJson = toMembersJson(memberArray);

                    // 获取群名，如果具体群名则使用，未规定则使用成员名
                    String name = pair.getFirst();
                    // With no name given, the member display names are joined by commas in list
                    // order, so members X, Y and Z give "X,Y,Z", with the current user's name
                    // always first.
                    if (TextUtils.isEmpty(name)) {
                        StringBuilder nameBuilder = new StringBuilder();
                        for (int i = 0; i < memberArray.length; i++) {
                            if (i > 0) nameBuilder.append(",");
                            nameBuilder.append(memberArray[i].getDisplayName());
                        }
                        name = nameBuilder.toString();
                    }

                    return new Pair<String, String>(name, membersJson.toString());
                })
                .compose(RxDisposables.<Pair<String, String>>connectedToMain())
                .flatMap(pair -> {
                    String name = pair.getFirst();
                    String membersJson = pair.getSecond();
                    return GroupRequests.createGroup(name, membersJson);
                })
                .map(json -> {
                    // The stored group takes its id, name, permission and timestamp from the
                    // server reply, not from the name that was sent.
                    GroupCreateInfo info = GsonUtils.fromJson(json, GroupCreateInfo.class);
                    ServerGroup serverGroup = new ServerGroup();
                    serverGroup.setGroupId(info.getRid());
                    serverGroup.setGroupName(info.getProperties().getName());
                    serverGroup.setSortKey(StringUtils.toPinyin(info.getProperties().getName()));
                    serverGroup.setTimestamp(info.getUpdateTime());
                    serverGroup.setPermission(info.getProperties().getPermission());
                    return serverGroup;
                })
                .zipWith(Observable.just(serverMembers),
                        (serverGroup, memberList) -> {
                            for (ServerMember member : memberList) {
                                // Each member id combines the new group id with the member uid
                                // through ServerMember.joinId, and the instances are changed in
                                // place.
                                String memberName = ServerMember.joinId(serverGroup.getGroupId(), member.getUid());
                                member.setMemberId(memberName);
                            }
                            return serverGroup.setMemberList(memberList);
                        })
                .doOnNext(serverGroup -> ServerGroupHelpers.refreshGroups(true, new ServerGroup[]{serverGroup}))
                .doOnNext(serverGroup -> {
                    ServerMember[] memberArray = serverGroup.getMemberList().toArray(new ServerMember[0]);
                    ServerGroupHelpers.setGroupMembers(serverGroup.getGroupId(), serverGroup.getTimestamp(), memberArray);
                    MessageManager.sendGroupNewNotification(serverGroup.getGroupId(), serverGroup.getGroupName(), memberArray);
                });
    }

    /**
     * Emits the string returned by the request, and that string is then passed to dropOutGroups as
     * the group id. Errors reach the subscriber.
     */
    public static Observable<String> leaveGroup(ServerGroup serverGroup) {
        return Observable.just(serverGroup)
                .compose(RxDisposables.<ServerGroup>connectedToMain())
                .flatMap(group -> {
                    // With one member or fewer, the whole group is removed instead of changing
                    // relations.
                    if (group.getMembers().size() <= 1) {
                        return GroupRequests.removeGroup(group.getGroupId());
                    } else {
                        ServerMember owner = group.getOwner();
                        JSONArray updateList = null;
                        JSONArray removeList = toUserUriJson(ProfileManager.getInstance().getUid());
                        // When the current user is the owner, the member from getAdmin is sent in
                        // ListToUpdate with relation type 257 in the same setRelations call that
                        // removes the current user.
                        if (owner != null && TextUtils.equals(owner.getUid(), ProfileManager.getInstance().getUid())) {
                            ServerMember admin = group.getAdmin();
                            ServerMember member = new ServerMember();
                            member.setUid(admin.getUid());
                            member.setMemberName(admin.getMemberNameRaw());
                            member.setRelationType(257);
                            updateList = toMembersJson(member);
                        }
                        JSONObject param = new JSONObject();
                        if (updateList != null) {
                            param.put("ListToUpdate", updateList);
                        }
                        param.put("ListToRemove", removeList);
                        return GroupRequests.setRelations(group.getGroupId(), param.toString());
                    }
                })
                .doOnNext(groupId -> ServerGroupHelpers.dropOutGroups(true, new String[]{groupId}));
    }

    /**
     * Requests the group list changed since the given base time, a null id meaning no single
     * group, and applies the reply; any failure, including a parse failure in apply, becomes
     * false.
     */
    public static Observable<Boolean> refreshGroupsSince(long baseGroupTime) {
        return Observable.just(baseGroupTime)
                .compose(RxDisposables.<Long>connectedToMain())
                .flatMap(baseTime -> GroupRequests.refreshGroup(null, baseTime))
                .doOnNext(info -> applyGroupRefreshInfo(info))
                .map(json -> true)
                .onErrorReturnItem(false);
    }

    /**
     * Refreshes one group's members relative to baseGroupTime and emits true; every error ends as
     * false, after the error code check below.
     */
    public static Observable<Boolean> updateGroupIfStale(String groupId, long baseGroupTime) {
        return Observable.just(new Pair<String, Long>(groupId, baseGroupTime))
                .compose(RxDisposables.<Pair<String, Long>>connectedToMain())
                .flatMap(pair -> {
                    String id = pair.getFirst();
                    long baseTime = pair.getSecond();
                    return GroupRequests.refreshGroup(id, baseTime);
                })
                .doOnNext(info -> {
                    GroupRefreshInfo refreshInfo = GsonUtils.fromJson(info, GroupRefreshInfo.class);
                    // fetchGroupMembers only queues a TaskRunner job, so true can be emitted
                    // before the members are written.
                    fetchGroupMembers(refreshInfo);
                })
                .map(info -> true)
                .doOnError(e -> {
                    if (!(e instanceof CodedException)) {
                        return;
                    }

                    CodedException codedException = (CodedException) e;
                    // Only a CodedException with code 2004 whose detail JSON carries a non-empty
                    // "Rid" leads to a local drop; every other error is only turned into false.
                    if (codedException.getCode() != 2004) {
                        return;
                    }

                    String detail = codedException.getDetail();
                    JSONObject detailJson = new JSONObject(detail);
                    String removedGroupId = detailJson.optString("Rid");
                    if (TextUtils.isEmpty(removedGroupId)) {
                        return;
                    }

                    // Drops the group named in the error detail, which need not be the requested
                    // groupId.
                    ServerGroupHelpers.dropOutGroups(false, new String[]{removedGroupId});
                })
                .onErrorReturnItem(false);
    }

    /**
     * Sends {"ListToAdd": [...]} for the given members and emits the server reply; there is no
     * error fallback, so failures reach the subscriber.
     */
    public static Observable<String> addGroupMembers(String groupId, List<ServerMember> members) {
        return Observable.just(members)
                .map(memberList -> {
                    JSONObject settingJson = new JSONObject();
                    settingJson.put("ListToAdd", toMembersJson(memberList.toArray(new ServerMember[0])));
                    return settingJson.toString();
                })
                .zipWith(
                        Observable.just(groupId),
                        (setting, s2) -> new Pair<String, String>(s2, setting))
                .compose(RxDisposables.<Pair<String, String>>connectedToMain())
                .flatMap(pair -> GroupRequests.setRelations(pair.getFirst(), pair.getSecond()));
    }

    /**
     * Same flow as addGroupMembers, with a "ListToRemove" array of user URIs built from the uids.
     */
    public static Observable<String> removeGroupMembers(String groupId, List<String> uids) {
        return Observable.just(uids)
                .map(uidList -> {
                    JSONArray removeList = toUserUriJson(uidList.toArray(new String[0]));
                    JSONObject param = new JSONObject();
                    param.put("ListToRemove", removeList);
                    return param.toString();
                })
                .zipWith(
                        Observable.just(groupId),
                        (setting, s2) -> new Pair<String, String>(s2, setting))
                .compose(RxDisposables.<Pair<String, String>>connectedToMain())
                .flatMap(pair -> GroupRequests.setRelations(pair.getFirst(), pair.getSecond()));
    }

    /**
     * Sends {"Name": name} as the new properties and passes the server reply to
     * ServerGroupHelpers.updateGroup; true on success, false on any failure.
     */
    public static Observable<Boolean> renameGroup(String groupId, String nameString) {
        return Observable.just(new Pair<String, String>(groupId, nameString))
                .compose(RxDisposables.<Pair<String, String>>connectedToMain())
                .flatMap(pair -> {
                    JSONObject object = new JSONObject();
                    object.put("Name", pair.getSecond());
                    return GroupRequests.setProperties(pair.getFirst(), object.toString());
                })
                .doOnNext(ServerGroupHelpers::updateGroup)
                .map(json -> true)
                .onErrorReturnItem(false);
    }

    /**
     * Changes only the current user's member name, sending the relation type and uid that are
     * stored for that member.
     */
    public static Observable<Boolean> updateMemberInfo(ServerGroup serverGroup, String nameString) {
        return Observable.just(new Pair<ServerGroup, String>(serverGroup, nameString))
                .compose(RxDisposables.<Pair<ServerGroup, String>>connectedToMain())
                .flatMap(pair -> {
                    ServerMember selfMember = pair.getFirst().getSelf();
                    // Without a self member there is nothing to update, so CodedException(-125) is
                    // thrown; onErrorReturnItem then turns it into false.
                    if (selfMember == null) {
                        throw Exceptions.propagate(new CodedException(-125));
                    }

                    return GroupRequests.updateRelation(pair.getFirst().getGroupId(), selfMember.getRelationType(), selfMember.getUid(), pair.getSecond());
                })
                .doOnNext(ServerGroupHelpers::updateGroup)
                .map(json -> true)
                .onErrorReturnItem(false);
    }

    /**
     * Reads the group properties from the server and stores them; the zip pairs the reply with the
     * requested id so the store update knows which group it belongs to.
     */
    public static Observable<Boolean> fetchGroupProperties(String groupId) {
        return Observable.just(groupId)
                .compose(RxDisposables.<String>connectedToMain())
                .flatMap(GroupRequests::getProperties)
                .zipWith(Observable.just(groupId), (json, id) -> new Pair<String, String>(id, json))
                .doOnNext(pair -> {
                    GroupGetPropertiesInfo info = GsonUtils.fromJson(pair.getSecond(), GroupGetPropertiesInfo.class);
                    ServerGroupHelpers.updateGroupProperties(pair.getFirst(), info);
                })
                .map(pair -> true)
                .onErrorReturnItem(false);
    }

    /**
     * Sends the group id, its name and the tag JSON from buildGroupExtraJson, so mute and sticky
     * travel inside the tag; false on any failure.
     */
    public static Observable<Boolean> updateGroupSettings(ServerGroup serverGroup) {
        return Observable.just(serverGroup)
                .compose(RxDisposables.<ServerGroup>connectedToMain())
                .flatMap(group -> GroupRequests.updateIndividualRelation(group.getGroupId(), group.getGroupName(), buildGroupExtraJson(group)))
                .map(json -> true)
                .onErrorReturnItem(false);
    }

    /**
     * Writes the group locally first, then pushes the settings; the local write stays even when
     * the server call yields false.
     */
    public static Observable<Boolean> cacheGroupSettings(ServerGroup serverGroup) {
        return Observable.just(serverGroup)
                .doOnNext(group -> saveGroup(group))
                .compose(RxDisposables.<ServerGroup>executorToMain())
                .flatMap(GroupManager::updateGroupSettings);
    }

    // A failed write is rolled back and otherwise ignored.
    private static void saveGroup(ServerGroup group) {
        // Try-with-resources closes the realm on every path, including after a cancelled
        // transaction.
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                realm.copyToRealmOrUpdate(group, new ImportFlag[0]);
                realm.commitTransaction();
            } catch (Throwable e) {
                // Checked because the failure can come after the transaction has already ended.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    /**
     * Registers once per process for "MtcGroupChangedNotification" on the application-wide
     * LocalBroadcastManager; each broadcast is handled in a RealmTask off the receiver callback.
     */
    public static void registerGroupReceiver(Context context) {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context.getApplicationContext());
        if (groupChangeReceiver == null) {
            groupChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String infoJson = intent.getStringExtra("info");
                    TaskRunner.run(new RealmTask<String>("checkRefreshGroupBaseTime", infoJson) {
                        @Override
                        protected void execute(String infoJson) {
                            GroupRefreshInfo refreshInfo = GsonUtils.fromJson(infoJson, GroupRefreshInfo.class);
                            // Rid type 1 means the payload covers the group list and 0 means one
                            // group's members; any other value is ignored.
                            if (refreshInfo.getRidType() == 1) {
                                long groupBaseTime = ServerGroupHelpers.getFetchAllGroupTime(realm);
                                // A stored time of 0 or a match means the payload applies
                                // directly. With stored 500, base 500 is applied as is, while base
                                // 480 triggers refreshGroupsSince(500).
                                if (groupBaseTime > 0 && refreshInfo.getBaseTime() != groupBaseTime) {
                                    refreshGroupsSince(groupBaseTime).subscribe();
                                } else {
                                    refreshGroupsFromJson(infoJson);
                                }
                            } else if (refreshInfo.getRidType() == 0){
                                ServerGroup serverGroup = ServerGroupHelpers.findGroup(realm, refreshInfo.getRid());
                                // Notifications for groups not found in the local store are
                                // ignored.
                                if (serverGroup != null) {
                                    long baseGroupTime = serverGroup.getTimestamp();
                                    // Same rule per group: a timestamp mismatch re-fetches
                                    // relative to the stored timestamp, and a match or zero
                                    // timestamp applies the notification's members directly.
                                    if (baseGroupTime > 0 && refreshInfo.getBaseTime() != baseGroupTime) {
                                        updateGroupIfStale(refreshInfo.getRid(), baseGroupTime).subscribe();
                                    } else {
                                        fetchGroupMembers(refreshInfo);
                                    }
                                }
                            }
                        }
                    });
                }
            };
            IntentFilter intentFilter = new IntentFilter("MtcGroupChangedNotification");
            lbm.registerReceiver(groupChangeReceiver, intentFilter);
        }
    }


    /**
     * Converts a refresh payload into ServerGroup rows and writes them, then records the payload's
     * update time as the fetch-all time in both branches.
     */
    private static void applyGroupRefreshInfo(String info) {
        GroupRefreshInfo refreshInfo = GsonUtils.fromJson(info, GroupRefreshInfo.class);

        // A full payload replaces the list from RelationList; a partial one applies removals, then
        // additions and updates together.
        if (!refreshInfo.isIsPartialUpdate()) {//false 代表全量
            List<GroupRefreshInfo.RelationListBean> relations = refreshInfo.getRelationList();
            // A missing list gives size 0, so refreshGroups still runs with an empty array.
            int size = relations != null ? relations.size() : 0;
            ServerGroup[] groups = new ServerGroup[size];

            for (int i = 0; i < size; i++) {
                ServerGroup serverGroup = new ServerGroup();
                serverGroup.setGroupId(relations.get(i).getRid());
                serverGroup.setGroupName(relations.get(i).getDisplayName());
                serverGroup.setSortKey(StringUtils.toPinyin(relations.get(i).getDisplayName()));
                serverGroup.setMemberCount(relations.get(i).getRelationType());
                // Only the full branch parses the tag for mute and sticky; optInt gives 0 for a
                // missing key, and a tag that is not JSON is logged and leaves both unset.
                String description = relations.get(i).getTag();//tag描述字段
                serverGroup.setDescription(description);
                if (!TextUtils.isEmpty(description)) {
                    try {
                        JSONObject o = new JSONObject(description);
                        int mute = o.optInt("mute");
                        int sticky = o.optInt("sticky");
                        serverGroup.setMute(mute);
                        serverGroup.setSticky(sticky);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                groups[i] = serverGroup;
            }

            ServerGroupHelpers.refreshGroups(false, groups);
        } else {//true 代表增量
            // Removals are applied before additions and updates, and a null list becomes an empty
            // array.
            String[] removedRelationList = refreshInfo.getRemovedRelationList() != null ? refreshInfo.getRemovedRelationList().toArray(new String[0]) : new String[0];
            ServerGroupHelpers.dropOutGroups(false, removedRelationList);

            List<GroupRefreshInfo.RelationListBean> addRelation = refreshInfo.getAddedRelationList();
            List<GroupRefreshInfo.RelationListBean> updateRelation = refreshInfo.getUpdatedRelationList();
            int addRelationSize = addRelation != null?addRelation.size():0;
            int updateRelationSize = updateRelation != null?updateRelation.size():0;
            // Added groups fill the front of one array and updated groups follow; with 2 added and
            // 3 updated, indexes 0 and 1 hold additions and 2 to 4 hold updates.
            ServerGroup[] groups = new ServerGroup[addRelationSize + updateRelationSize];
            for (int i = 0; i < addRelationSize; i++) {
                ServerGroup serverGroup = new ServerGroup();
                serverGroup.setGroupId(addRelation.get(i).getRid());
                serverGroup.setGroupName(addRelation.get(i).getDisplayName());
                serverGroup.setSortKey(StringUtils.toPinyin(addRelation.get(i).getDisplayName()));
                serverGroup.setMemberCount(addRelation.get(i).getRelationType());
                serverGroup.setDescription(addRelation.get(i).getTag());
                groups[i] = serverGroup;
            }

            for (int i = 0; i < updateRelationSize; i++) {
                ServerGroup serverGroup = new ServerGroup();
                serverGroup.setGroupId(updateRelation.get(i).getRid());
                serverGroup.setGroupName(updateRelation.get(i).getDisplayName());
                serverGroup.setSortKey(StringUtils.toPinyin(updateRelation.get(i).getDisplayName()));
                serverGroup.setMemberCount(updateRelation.get(i).getRelationType());
                serverGroup.setDescription(updateRelation.get(i).getTag());
                groups[i + addRelationSize] = serverGroup;
            }
            ServerGroupHelpers.refreshGroups(true, groups);
        }
        ServerGroupHelpers.updateFetchAllGroupTime(refreshInfo.getUpdateTime());

    }

    /**
     * Runs on TaskRunner, so callers return before the members are written.
     */
    private static void fetchGroupMembers(final GroupRefreshInfo info) {
        TaskRunner.run(new RealmTask<GroupRefreshInfo>("MtcGroupManager.fetchGroupMembersFromInfo", info) {
            @Override
            protected void execute(GroupRefreshInfo info) {
                List<GroupRefreshInfo.RelationListBean> relationList = info.getRelationList();
                int remoteSize = relationList != null ? relationList.size() : 0;
                // A non-empty RelationList is taken as the complete member list and replaces the
                // stored one through setGroupMembers; otherwise the added, updated and removed
                // lists are applied as a delta.
                if (remoteSize > 0) {
                    ServerMember[] members = new ServerMember[remoteSize];
                    for (int i = 0; i < remoteSize; i++) {
                        ServerMember member = new ServerMember();
                        // The phone prefix is stripped from each rid before it is used as a uid
                        // and joined into the member id.
                        member.setUid(UserIdUtils.stripPhonePrefix(relationList.get(i).getRid()));
                        member.setMemberId(ServerMember.joinId(info.getRid(), member.getUid()));
                        member.setMemberName(relationList.get(i).getDisplayName());
                        member.setSortKey(StringUtils.toPinyin(relationList.get(i).getDisplayName()));
                        member.setRelationType(relationList.get(i).getRelationType());
                        members[i] = member;
                    }
                    ServerGroupHelpers.setGroupMembers(info.getRid(), info.getUpdateTime(), members);
                } else {
                    List<GroupRefreshInfo.RelationListBean> addRelationList = info.getAddedRelationList();
                    int addSize = addRelationList != null ? addRelationList.size() : 0;
                    // Absent or empty delta lists are passed to updateGroupMembers as null, not as
                    // empty arrays.
                    ServerMember[] addMembers = addSize > 0 ? new ServerMember[addSize] : null;
                    for (int i = 0; i < addSize; i++) {
                        ServerMember member = new ServerMember();
                        member.setUid(UserIdUtils.stripPhonePrefix(addRelationList.get(i).getRid()));
                        member.setMemberId(ServerMember.joinId(info.getRid(), member.getUid()));
                        member.setMemberName(addRelationList.get(i).getDisplayName());
                        member.setSortKey(StringUtils.toPinyin(addRelationList.get(i).getDisplayName()));
                        member.setRelationType(addRelationList.get(i).getRelationType());
                        addMembers[i] = member;
                    }

                    List<GroupRefreshInfo.RelationListBean> updateRelationList = info.getUpdatedRelationList();
                    int updateSize = updateRelationList != null ? updateRelationList.size() : 0;
                    ServerMember[] updateMembers = updateSize > 0 ? new ServerMember[updateSize] : null;
                    for (int i = 0; i < updateSize; i++) {
                        ServerMember member = new ServerMember();
                        member.setUid(UserIdUtils.stripPhonePrefix(updateRelationList.get(i).getRid()));
                        member.setMemberId(ServerMember.joinId(info.getRid(), member.getUid()));
                        member.setMemberName(updateRelationList.get(i).getDisplayName());
                        member.setSortKey(StringUtils.toPinyin(updateRelationList.get(i).getDisplayName()));
                        member.setRelationType(updateRelationList.get(i).getRelationType());
                        updateMembers[i] = member;
                    }

                    List<String> removedRelationList = info.getRemovedRelationList();
                    int removeSize = removedRelationList != null ? removedRelationList.size() : 0;
                    String[] removeMembers = removeSize > 0 ? new String[removeSize] : null;
                    for (int i = 0; i < removeSize; i++) {
                        removeMembers[i] = UserIdUtils.stripPhonePrefix(removedRelationList.get(i));
                    }
                    // The payload's update time goes with the delta so the group timestamp matches
                    // what was applied.
                    ServerGroupHelpers.updateGroupMembers(info.getRid(), info.getUpdateTime(), addMembers, updateMembers, removeMembers);
                }
            }
        });
    }

    /**
     * Turns each member into an object with UserUri, RelationType and DisplayName, in argument
     * order.
     */
    public static JSONArray toMembersJson(ServerMember... members) {
        JSONArray members_json = new JSONArray();
        // An exception stops the loop but the array built so far is still returned; if the third
        // of five members fails, the result holds the first two.
        try {
            for (ServerMember member : members) {
                JSONObject member_json = new JSONObject();
                member_json.put("UserUri", UserIdUtils.toUserUri(member.getUid()));
                member_json.put("RelationType", member.getRelationType());
                member_json.put("DisplayName", member.getMemberNameRaw());
                members_json.put(member_json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return members_json;
    }

    /**
     * Emits one user URI string per uid in argument order; no uids give an empty array.
     */
    private static JSONArray toUserUriJson(String... uids) {
        JSONArray user_uris = new JSONArray();
        for (String uid : uids) {
            user_uris.put(UserIdUtils.toUserUri(uid));
        }
        return user_uris;
    }

    /**
     * Starts from the stored description, so any other keys in the tag survive. A null or non-JSON
     * description starts from an empty object. With description {"x":1}, mute 1 and
     * sticky 0, the result holds x=1, mute=1 and sticky=0.
     */
    private static String buildGroupExtraJson(ServerGroup group) {
        JSONObject tag;
        try {
            tag = new JSONObject(group.getDescription());
        } catch (Exception e) {
            tag = new JSONObject();
        }

        try {
            tag.put("mute", group.getMute());
            tag.put("sticky", group.getSticky());
        } catch (JSONException e) {
        }

        return tag.toString();
    }
}
