package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the group requests of the native SDK. The in-memory cloud keeps the groups here:
 * each with its properties (Name, Type, Permission, ...) and its members by uid (RelationType,
 * DisplayName, Tag). The requests of the signed-in account change them and are answered with the
 * Ok notification the caller waits for, or the DidFail one (ReasonCode 2004 and the Rid when the
 * group is gone or the account is not in it). The account's group list and a group's member list
 * are answered in full (IsPartialUpdate false). Members the account invites accept by themselves
 * after MtcCloud.ANSWER_DELAY_MS, and the account hears of that by MtcGroupChangedNotification.
 * A message to a group reaches its other members (deliver). Test calls, as another account would
 * act: groupBy (a group made by someone else), inviteFrom (an invitation to the signed-in account)
 * and textFrom (a member's text to the group).
 */
public class MtcGroup {

    /** Relation types the app gives: the owner, and every other member. */
    static final int OWNER = 257;
    static final int MEMBER = 259;
    /** Relation type of an invitation waiting to be accepted. */
    static final int INVITED = 4097;

    static final class Group {
        String id;
        JSONObject props;
        long time;
        /** By uid: RelationType, DisplayName, Tag. */
        final Map<String, JSONObject> members = new LinkedHashMap<>();
    }

    static final Map<String, Group> groups = new LinkedHashMap<>();
    /** Invitations by apply id: the group id and the uid invited. */
    static final Map<Integer, String[]> applies = new HashMap<>();
    /** When each account's group list last changed. */
    static final Map<String, Long> listTimes = new HashMap<>();
    static long clock;

    static long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    /** The uid of a member given by uid or user uri. */
    static String uidOf(String uri) {
        MtcCloud.Account a = MtcCloud.find(uri);
        if (a == null && uri != null && uri.startsWith("phone:")) {
            a = MtcCloud.find(MtcCloud.formUri("phone", uri.substring(6)));
        }
        return a != null ? a.uid : uri;
    }

    static JSONObject member(int relationType, String displayName) {
        return MtcCloud.json("RelationType", relationType, "DisplayName", displayName == null ? "" : displayName,
                "Tag", "");
    }

    /** The group when the signed-in account is in it, else null. */
    static Group mine(String groupId) {
        Group g = groupId == null ? null : groups.get(groupId);
        return g != null && MtcCloud.self != null && g.members.containsKey(MtcCloud.self.uid) ? g : null;
    }

    static int fail(String name, long cookie, int reason, String detail, String groupId) {
        MtcCloud.post(name, cookie, MtcCloud.json("ReasonCode", reason, "ReasonDetail", detail, "Rid",
                groupId == null ? "" : groupId));
        return Mtc.ZOK;
    }

    static int gone(String request, long cookie, String groupId) {
        return fail("MtcGroup" + request + "DidFailNotification", cookie, 2004, "group not found", groupId);
    }

    static void touch(Group g, Iterable<String> uids) {
        g.time = tick();
        for (String uid : uids) {
            listTimes.put(uid, g.time);
        }
    }

    static JSONArray memberList(Group g) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> e : g.members.entrySet()) {
            JSONObject m = e.getValue();
            list.put(MtcCloud.json("Rid", e.getKey(), "RidType", 0, "RelationType", m.optInt("RelationType"),
                    "DisplayName", m.optString("DisplayName"), "Tag", m.optString("Tag")));
        }
        return list;
    }

    /** The groups of an account, as its relation list: each group with the account's own relation. */
    static JSONObject groupList(String uid, long baseTime) {
        JSONArray list = new JSONArray();
        for (Group g : groups.values()) {
            JSONObject m = g.members.get(uid);
            if (m != null) {
                list.put(MtcCloud.json("Rid", g.id, "RidType", 0, "RelationType", m.optInt("RelationType"),
                        "DisplayName", g.props.optString("Name"), "Tag", m.optString("Tag")));
            }
        }
        Long time = listTimes.get(uid);
        return MtcCloud.json("RidType", 1, "Rid", uid, "IsPartialUpdate", false, "BaseTime", baseTime,
                "UpdateTime", time == null ? 0L : time, "RelationList", list);
    }

    static JSONObject groupInfo(Group g, long baseTime) {
        return MtcCloud.json("RidType", 0, "Rid", g.id, "IsPartialUpdate", false, "BaseTime", baseTime,
                "UpdateTime", g.time, "RelationList", memberList(g));
    }

    /** Tells the signed-in account, when it is among uids, that its group list changed since baseTime. */
    static void tellListChanged(Iterable<String> uids, long baseTime) {
        for (String uid : uids) {
            if (MtcCloud.self != null && uid.equals(MtcCloud.self.uid)) {
                MtcCloud.post("MtcGroupChangedNotification", 0, groupList(uid, baseTime));
            }
        }
    }

    /** Tells the signed-in account, when still in the group, that its members changed since baseTime. */
    static void tellGroupChanged(Group g, long baseTime) {
        if (mine(g.id) != null) {
            MtcCloud.post("MtcGroupChangedNotification", 0, groupInfo(g, baseTime));
        }
    }

    /**
     * A member's message to the group, labelled with the group's id: the signed-in account, when
     * another member, receives it; the other members find it in their inboxes.
     */
    static JSONObject deliver(MtcCloud.Account from, Group g, int msgId, String infoType, String content, String userData) {
        JSONObject message = MtcCloud.imMessage(from, null, msgId, infoType, content, userData);
        try {
            message.put("MtcImLabelKey", g.id);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        for (String uid : g.members.keySet()) {
            MtcCloud.Account to = MtcCloud.find(uid);
            if (to == MtcCloud.self && to != from) {
                MtcCloud.post(infoType == null ? "MtcImTextDidReceiveNotification" : "MtcImInfoDidReceiveNotification", 0, message);
            } else if (to != null && to != from) {
                to.inbox.add(message);
            }
        }
        return message;
    }

    static Group newGroup(int type, String name, JSONObject properties) throws JSONException {
        Group g = new Group();
        g.id = "9999-" + MtcCloud.newId();
        g.props = properties;
        g.props.put("Name", name == null ? "" : name).put("Type", type);
        groups.put(g.id, g);
        return g;
    }

    public static int Mtc_GroupAcceptRelation(long cookie, long relationId, String groupId, String uid) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            String[] apply = applies.get((int) relationId);
            Group g = apply == null ? null : groups.get(apply[0]);
            if (g == null || !apply[1].equals(MtcCloud.self.uid)) {
                return fail("MtcGroupAcceptRelationDidFailNotification", cookie, 2004, "params-error:no_apply",
                        groupId);
            }
            if (g.members.containsKey(MtcCloud.self.uid)) {
                return fail("MtcGroupAcceptRelationDidFailNotification", cookie, 2009,
                        "params-error:target_type_granted", g.id);
            }
            Long before = listTimes.get(MtcCloud.self.uid);
            g.members.put(MtcCloud.self.uid, member(MEMBER, MtcCloud.self.displayName));
            touch(g, g.members.keySet());
            MtcCloud.post("MtcGroupAcceptRelationOkNotification", cookie, MtcCloud.json("Rid", g.id));
            tellListChanged(java.util.Collections.singleton(MtcCloud.self.uid), before == null ? 0L : before);
            return Mtc.ZOK;
        }
    }

    /** Creates the group with the members given and the signed-in account as owner; answers its id ("9999-n"). */
    public static int Mtc_GroupCreate(long cookie, int type, String name, String props, String relations) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            Group g;
            try {
                g = newGroup(type, name, props == null || props.isEmpty() ? new JSONObject() : new JSONObject(props));
                JSONArray list = relations == null || relations.isEmpty() ? new JSONArray() : new JSONArray(relations);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject m = list.getJSONObject(i);
                    g.members.put(uidOf(m.optString("UserUri")),
                            member(m.optInt("RelationType", MEMBER), m.optString("DisplayName")));
                }
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            if (!g.members.containsKey(MtcCloud.self.uid)) {
                g.members.put(MtcCloud.self.uid, member(OWNER, MtcCloud.self.displayName));
            }
            touch(g, g.members.keySet());
            MtcCloud.post("MtcGroupCreateOkNotification", cookie, MtcCloud.json("RidType", type,
                    "Rid", g.id, "Properties", g.props, "BaseTime", g.time, "UpdateTime", g.time));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_GroupGetProperties(long cookie, String groupId) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            Group g = mine(groupId);
            if (g == null) {
                return gone("GetProperties", cookie, groupId);
            }
            MtcCloud.post("MtcGroupGetPropertiesOkNotification", cookie,
                    MtcCloud.json("RidType", 0, "Rid", g.id, "Properties", g.props));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_GroupImPush(long cookie, String groupId, boolean push) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            if (mine(groupId) == null) {
                return gone("ImPush", cookie, groupId);
            }
            MtcCloud.post("MtcGroupImPushOkNotification", cookie, MtcCloud.json("Rid", groupId, "Push", push));
            return Mtc.ZOK;
        }
    }

    /** Invites an account; it accepts by itself after MtcCloud.ANSWER_DELAY_MS. */
    public static int Mtc_GroupInviteRelation(long cookie, String groupId, String uid, int type, String tag) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            final Group g = mine(groupId);
            if (g == null) {
                return gone("InviteRelation", cookie, groupId);
            }
            final MtcCloud.Account invitee = MtcCloud.find(uidOf(uid));
            if (invitee == null) {
                return fail("MtcGroupInviteRelationDidFailNotification", cookie, 2005, "params-error:no_user", groupId);
            }
            MtcCloud.post("MtcGroupInviteRelationOkNotification", cookie, MtcCloud.json("Rid", g.id, "UserUri", invitee.uid));
            MtcCloud.later(() -> {
                if (groups.get(g.id) != g || g.members.containsKey(invitee.uid)) {
                    return;
                }
                long before = g.time;
                g.members.put(invitee.uid, member(MEMBER, invitee.displayName));
                touch(g, g.members.keySet());
                tellGroupChanged(g, before);
            }, MtcCloud.ANSWER_DELAY_MS);
            return Mtc.ZOK;
        }
    }

    public static boolean Mtc_GroupIsValidGroupId(String uri) {
        return uri != null && uri.startsWith("9999-");
    }

    /** With no group id, the account's group list; with one, the group's members. */
    public static int Mtc_GroupRefresh(long cookie, String groupId, long baseTime) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            if (groupId == null || groupId.isEmpty()) {
                MtcCloud.post("MtcGroupRefreshOkNotification", cookie, groupList(MtcCloud.self.uid, baseTime));
                return Mtc.ZOK;
            }
            Group g = mine(groupId);
            if (g == null) {
                return gone("Refresh", cookie, groupId);
            }
            MtcCloud.post("MtcGroupRefreshOkNotification", cookie, groupInfo(g, baseTime));
            return Mtc.ZOK;
        }
    }

    /** Dissolves the group. */
    public static int Mtc_GroupRemove(long cookie, String groupId) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            Group g = mine(groupId);
            if (g == null) {
                return gone("Remove", cookie, groupId);
            }
            groups.remove(g.id);
            touch(g, g.members.keySet());
            MtcCloud.post("MtcGroupRemoveOkNotification", cookie, MtcCloud.json("Rid", g.id));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_GroupRemoveRelation(long cookie, String groupId, String uri) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            Group g = mine(groupId);
            if (g == null) {
                return gone("RemoveRelation", cookie, groupId);
            }
            List<String> all = new ArrayList<>(g.members.keySet());
            g.members.remove(uidOf(uri));
            touch(g, all);
            MtcCloud.post("MtcGroupRemoveRelationOkNotification", cookie, MtcCloud.json("Rid", g.id));
            return Mtc.ZOK;
        }
    }

    /** Merges the properties given (Name, Permission, ...) into the group's. */
    public static int Mtc_GroupSetProperties(long cookie, String groupId, String props) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            Group g = mine(groupId);
            if (g == null) {
                return gone("SetProperties", cookie, groupId);
            }
            try {
                JSONObject changes = new JSONObject(props);
                for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    g.props.put(key, changes.get(key));
                }
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            touch(g, g.members.keySet());
            MtcCloud.post("MtcGroupSetPropertiesOkNotification", cookie, MtcCloud.json("Rid", g.id));
            return Mtc.ZOK;
        }
    }

    /** Applies ListToAdd and ListToUpdate (UserUri, RelationType, DisplayName) and ListToRemove (user uris). */
    public static int Mtc_GroupSetRelations(long cookie, String groupId, String relations) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            Group g = mine(groupId);
            if (g == null) {
                return gone("SetRelations", cookie, groupId);
            }
            List<String> all = new ArrayList<>(g.members.keySet());
            long before = g.time;
            try {
                JSONObject changes = new JSONObject(relations);
                for (String list : new String[]{"ListToAdd", "ListToUpdate"}) {
                    JSONArray items = changes.optJSONArray(list);
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject m = items.getJSONObject(i);
                        String uid = uidOf(m.optString("UserUri"));
                        JSONObject old = g.members.get(uid);
                        g.members.put(uid, member(m.optInt("RelationType", MEMBER), m.optString("DisplayName")));
                        if (old != null) {
                            g.members.get(uid).put("Tag", old.optString("Tag"));
                        }
                        all.add(uid);
                    }
                }
                JSONArray removed = changes.optJSONArray("ListToRemove");
                for (int i = 0; removed != null && i < removed.length(); i++) {
                    g.members.remove(uidOf(removed.getString(i)));
                }
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            if (g.members.isEmpty()) {
                groups.remove(g.id);
            }
            touch(g, all);
            MtcCloud.post("MtcGroupSetRelationsOkNotification", cookie, MtcCloud.json("Rid", g.id));
            tellGroupChanged(g, before);
            return Mtc.ZOK;
        }
    }

    /** The signed-in account's own settings for the group, kept as its Tag in the group list. */
    public static int Mtc_GroupUpdateIndividualRelation(long cookie, String groupId, String uri, String props, String tag) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            Group g = mine(groupId);
            if (g == null) {
                return gone("UpdateIndividualRelation", cookie, groupId);
            }
            try {
                g.members.get(MtcCloud.self.uid).put("Tag", props == null ? "" : props);
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            listTimes.put(MtcCloud.self.uid, tick());
            MtcCloud.post("MtcGroupUpdateIndividualRelationOkNotification", cookie, MtcCloud.json("Rid", g.id));
            return Mtc.ZOK;
        }
    }

    /** Sets a member's relation type and display name in the group. */
    public static int Mtc_GroupUpdateRelation(long cookie, String groupId, int type, String uri, String displayName, String tag) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            Group g = mine(groupId);
            if (g == null) {
                return gone("UpdateRelation", cookie, groupId);
            }
            JSONObject m = g.members.get(uidOf(uri));
            if (m == null) {
                return fail("MtcGroupUpdateRelationDidFailNotification", cookie, 2005, "params-error:no_member", g.id);
            }
            long before = g.time;
            try {
                m.put("RelationType", type).put("DisplayName", displayName == null ? "" : displayName);
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            touch(g, g.members.keySet());
            MtcCloud.post("MtcGroupUpdateRelationOkNotification", cookie, MtcCloud.json("Rid", g.id));
            tellGroupChanged(g, before);
            return Mtc.ZOK;
        }
    }

    // ---- test calls: what other accounts do --------------------------------------------------

    /**
     * The account ownerUri makes a group of itself and the accounts memberUris (uris or uids) and
     * returns its id; a signed-in member hears of it by MtcGroupChangedNotification.
     */
    public static String groupBy(String ownerUri, String name, String... memberUris) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account owner = MtcCloud.find(ownerUri);
            Group g;
            try {
                g = newGroup(1, name, MtcCloud.json("Permission", 1, "PropertyControl", 2));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            g.members.put(owner.uid, member(OWNER, owner.displayName));
            for (String uri : memberUris) {
                MtcCloud.Account a = MtcCloud.find(uri);
                g.members.put(a.uid, member(MEMBER, a.displayName));
            }
            Map<String, Long> before = new HashMap<>(listTimes);
            touch(g, g.members.keySet());
            for (String uid : g.members.keySet()) {
                Long t = before.get(uid);
                tellListChanged(java.util.Collections.singleton(uid), t == null ? 0L : t);
            }
            return g.id;
        }
    }

    /**
     * The member memberUri writes text to the group: it reaches the other members, the signed-in
     * account among them. Returns the message id.
     */
    public static int textFrom(String memberUri, String groupId, String text) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account from = MtcCloud.find(memberUri);
            Group g = groups.get(groupId);
            if (MtcCloud.cliState != 2 || from == null || g == null || !g.members.containsKey(from.uid)) {
                return Mtc.INVALIDID;
            }
            int msgId = MtcCloud.newId();
            deliver(from, g, msgId, null, text, "{}");
            return msgId;
        }
    }

    /**
     * The account inviterUri, a member of the group, invites the signed-in account: it receives
     * MtcGroupApplyReceivedNotification with the invitation (group name, member count and names).
     * Returns the apply id.
     */
    public static int inviteFrom(String inviterUri, String groupId) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account inviter = MtcCloud.find(inviterUri);
            Group g = groups.get(groupId);
            int applyId = MtcCloud.newId();
            applies.put(applyId, new String[]{g.id, MtcCloud.self.uid});
            JSONArray names = new JSONArray();
            for (JSONObject m : g.members.values()) {
                names.put(MtcCloud.json("name", m.optString("DisplayName")));
            }
            JSONObject description = MtcCloud.json("groupId", g.id, "groupName", g.props.optString("Name"),
                    "MtcImImdnIdKey", "imdn-" + applyId, "count", g.members.size(), "memberList", names);
            MtcCloud.post("MtcGroupApplyReceivedNotification", 0, MtcCloud.json("ApplyId", applyId, "Rid", g.id,
                    "UserUid", MtcCloud.self.uid, "RelationType", INVITED, "DisplayName", g.props.optString("Name"),
                    "InviterId", inviter.uid, "InviterName", inviter.displayName, "Description", description.toString(),
                    "ServerTime", tick()));
            return applyId;
        }
    }
}
