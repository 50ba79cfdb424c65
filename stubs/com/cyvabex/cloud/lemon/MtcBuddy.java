package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the buddy (relations and presence) requests of the native SDK. The relations of
 * the account logged in are kept in MtcCloud: adding or updating one stores it, a refresh answers
 * the whole list; user ids and properties of known accounts are answered. Each account's relation
 * list has a version (a time in ms): ok notifications carry BaseTime (before) and UpdateTime.
 *
 * Friend requests: Mtc_BuddyApplyRelation keeps an application for the other account (answered
 * MtcBuddyApplyRelationOkNotification {ApplyId}); that account answers it with answer(peer, ok),
 * which for ok makes both relations 13 and raises MtcBuddyApplyCompletedNotification {ApplyId,
 * ApplyResult, BaseTime, UpdateTime, InvokerUid, MtcBuddyUpdatedRelationKey {RelationType,
 * RidType, Rid, Tag, DisplayName}, IsPartialUpdate} here; ignoring drops it with no notification.
 * applyFrom is another account asking the one logged in here: MtcBuddyApplyReceivedNotification
 * {ApplyId, Rid, RelationType, DisplayName, Description}; Mtc_BuddyAcceptRelation of that id makes
 * both relations 13 (MtcBuddyAcceptRelationOkNotification), an unknown id fails with reason 2026,
 * a request between friends with 2025 (ReasonDetail as the server words them).
 * Presence and pushes are not served: those requests are refused (ZFAILED, with a last error
 * that says so), so no caller waits for a notification that never comes.
 */
public class MtcBuddy {

    /** An open friend request: from asks to for a relation of this type. */
    static final class Application {
        long id;
        MtcCloud.Account from;
        MtcCloud.Account to;
        int type;
        String description;
    }

    static final Map<Long, Application> applications = new LinkedHashMap<>();
    static final Map<MtcCloud.Account, Long> versions = new HashMap<>();
    static long nextApplyId = 1;

    /** Accepts the request relationId made to the account logged in: both become friends (13). */
    public static int Mtc_BuddyAcceptRelation(long cookie, long relationId, String displayName, String tag) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            Application a = applications.get(relationId);
            if (a == null || a.to != MtcCloud.self) {
                MtcCloud.post("MtcBuddyAcceptRelationDidFailNotification", cookie, MtcCloud.json(
                        "MtcBuddyReasonKey", 2026, "ReasonDetail", "params-error:apply_msg_expire"));
                return Mtc.ZOK;
            }
            applications.remove(relationId);
            long base = version(a.to);
            relate(a.from, a.to, a.type, a.to.displayName, "");
            relate(a.to, a.from, a.type, displayName, tag);
            MtcCloud.post("MtcBuddyAcceptRelationOkNotification", cookie,
                    MtcCloud.json("BaseTime", base, "UpdateTime", version(a.to)));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_BuddyAddRelation(long cookie, int type, String uri, String displayName, String tag) {
        return putRelation("MtcBuddyAddRelationOkNotification", cookie, type, uri, displayName, tag);
    }

    /** Asks uid for a relation; description is what the request says (the app's JSON). */
    public static int Mtc_BuddyApplyRelation(long cookie, String uid, int type, String displayName, String tag, String extra) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account peer = MtcCloud.find(uid);
            if (MtcCloud.self == null || peer == null || peer == MtcCloud.self) {
                return MtcCloud.refuse("Mtc_BuddyApplyRelation to an unknown user");
            }
            if (relationType(peer, MtcCloud.self) == type && relationType(MtcCloud.self, peer) == type) {
                MtcCloud.post("MtcBuddyApplyRelationDidFailNotification", cookie, MtcCloud.json(
                        "MtcBuddyReasonKey", 2025, "ReasonDetail", "params-error:target_type_granted"));
                return Mtc.ZOK;
            }
            Application a = apply(MtcCloud.self, peer, type, displayName);
            MtcCloud.post("MtcBuddyApplyRelationOkNotification", cookie, MtcCloud.json("ApplyId", a.id));
            return Mtc.ZOK;
        }
    }

    /**
     * The account peer (uri or uid) asks the account logged in here to be friends, as its own
     * client would; description is the request's text as the app writes it. Returns the apply id.
     */
    public static long applyFrom(String peer, String description) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account from = MtcCloud.find(peer);
            if (MtcCloud.self == null || from == null) {
                return -1;
            }
            Application a = apply(from, MtcCloud.self, 13, description);
            MtcCloud.post("MtcBuddyApplyReceivedNotification", 0, MtcCloud.json("ApplyId", a.id,
                    "Rid", from.uid, "RelationType", a.type, "DisplayName", from.displayName,
                    "Description", description));
            return a.id;
        }
    }

    /**
     * The account peer (uri or uid) answers the requests the account logged in here made to it:
     * accepted, both become friends and this client hears MtcBuddyApplyCompletedNotification;
     * ignored, the requests are dropped and nothing is heard. Returns false when there was none.
     */
    public static boolean answer(String peer, boolean accept) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account to = MtcCloud.find(peer);
            boolean found = false;
            for (Application a : new java.util.ArrayList<>(applications.values())) {
                if (a.to != to || a.from != MtcCloud.self || MtcCloud.self == null) {
                    continue;
                }
                found = true;
                applications.remove(a.id);
                if (!accept) {
                    continue;
                }
                long base = version(a.from);
                relate(a.to, a.from, a.type, a.from.displayName, "");
                JSONObject mine = relate(a.from, a.to, a.type, a.to.displayName, "");
                MtcCloud.post("MtcBuddyApplyCompletedNotification", 0, MtcCloud.json("ApplyId", a.id,
                        "ApplyResult", true, "BaseTime", base, "UpdateTime", version(a.from),
                        "InvokerUid", a.to.uid, "MtcBuddyUpdatedRelationKey", mine, "IsPartialUpdate", true));
            }
            return found;
        }
    }

    /**
     * Another client of the account logged in here sets its relation to peer (uri or uid): this
     * client hears MtcBuddyChangedNotification {BaseTime, UpdateTime, AddedRelationList or
     * UpdatedRelationList}.
     */
    public static void setElsewhere(String peer, int type, String displayName) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account other = MtcCloud.find(peer);
            if (MtcCloud.self == null || other == null) {
                return;
            }
            boolean known = MtcCloud.self.relations.containsKey(other.uid);
            long base = version(MtcCloud.self);
            JSONObject relation = relate(MtcCloud.self, other, type, displayName, "");
            MtcCloud.post("MtcBuddyChangedNotification", 0, MtcCloud.json("BaseTime", base,
                    "UpdateTime", version(MtcCloud.self),
                    known ? "UpdatedRelationList" : "AddedRelationList", new JSONArray().put(relation)));
        }
    }

    /** The server lets the request applyId lapse: accepting it then fails with reason 2026. */
    public static void expire(long applyId) {
        synchronized (MtcCloud.class) {
            applications.remove(applyId);
        }
    }

    /** The relation type owner (uri or uid) holds to other at the cloud, 0 when none. */
    public static int relationOf(String owner, String other) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account a = MtcCloud.find(owner);
            MtcCloud.Account b = MtcCloud.find(other);
            return a == null || b == null ? 0 : relationType(a, b);
        }
    }

    /** The description of the open request from one account (uri or uid) to another, or null. */
    public static String pendingRequest(String from, String to) {
        synchronized (MtcCloud.class) {
            for (Application a : applications.values()) {
                if (a.from == MtcCloud.find(from) && a.to == MtcCloud.find(to)) {
                    return a.description;
                }
            }
            return null;
        }
    }

    private static Application apply(MtcCloud.Account from, MtcCloud.Account to, int type, String description) {
        Application a = new Application();
        a.id = nextApplyId++;
        a.from = from;
        a.to = to;
        a.type = type;
        a.description = description == null ? "" : description;
        applications.put(a.id, a);
        return a;
    }

    private static int relationType(MtcCloud.Account owner, MtcCloud.Account other) {
        JSONObject r = owner.relations.get(other.uid);
        return r == null ? 0 : r.optInt("RelationType");
    }

    /** Stores owner's relation to other and moves owner's list to a new version; returns it. */
    private static JSONObject relate(MtcCloud.Account owner, MtcCloud.Account other, int type, String displayName, String tag) {
        JSONObject relation = MtcCloud.json("RelationType", type, "RidType", 4, "Rid", other.uid,
                "DisplayName", displayName == null ? "" : displayName, "Tag", tag == null ? "" : tag);
        owner.relations.put(other.uid, relation);
        versions.put(owner, Math.max(version(owner) + 1, System.currentTimeMillis()));
        return relation;
    }

    /** The version of the account's relation list. */
    static long version(MtcCloud.Account owner) {
        Long v = versions.get(owner);
        return v == null ? 0 : v;
    }

    public static int Mtc_BuddyImPush(long cookie, String uid, boolean push) {
        return MtcCloud.refuse("Mtc_BuddyImPush");
    }

    /** Answers the uid, display name and stored properties of an account the cloud knows. */
    public static int Mtc_BuddyQueryProperty(long cookie, String uid, String props) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account peer = MtcCloud.find(uid);
            if (MtcCloud.self == null || peer == null) {
                return MtcCloud.refuse("Mtc_BuddyQueryProperty of an unknown user");
            }
            JSONObject values = new JSONObject(peer.props);
            try {
                values.put("Basic.NickName", peer.displayName == null ? "" : peer.displayName);
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            MtcCloud.post("MtcBuddyQueryPropertyOkNotification", cookie,
                    MtcCloud.json("UserUri", peer.uri, "Rid", peer.uid, "MtcBuddyPropertyKey", values));
            return Mtc.ZOK;
        }
    }

    /** Answers [[uri, uid]] for each uri asked; a uri with no account gets an empty uid. */
    public static int Mtc_BuddyQueryUserId(long cookie, String uris) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null || uris == null) {
                return Mtc.ZFAILED;
            }
            JSONArray answer = new JSONArray();
            try {
                JSONArray asked = new JSONArray(uris);
                for (int i = 0; i < asked.length(); i++) {
                    MtcCloud.Account peer = MtcCloud.find(asked.optString(i));
                    answer.put(new JSONArray().put(asked.optString(i)).put(peer == null ? "" : peer.uid));
                }
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            MtcCloud.postText("MtcBuddyQueryUserIdOkNotification", cookie, answer.toString());
            return Mtc.ZOK;
        }
    }

    public static int Mtc_BuddyQueryUsersStatus(long cookie, String uris, String info) {
        return MtcCloud.refuse("Mtc_BuddyQueryUsersStatus");
    }

    /** Answers the full relation list, whatever the base time. */
    public static int Mtc_BuddyRefresh(long cookie, long baseTime) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            JSONArray list = new JSONArray();
            for (JSONObject relation : MtcCloud.self.relations.values()) {
                list.put(relation);
            }
            MtcCloud.post("MtcBuddyRefreshOkNotification", cookie,
                    MtcCloud.json("UpdateTime", version(MtcCloud.self), "RelationList", list));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_BuddySetRelations(long cookie, String relations) {
        return MtcCloud.refuse("Mtc_BuddySetRelations");
    }

    public static int Mtc_BuddySetTransientStatus(long cookie, String name, String value, String status) {
        return MtcCloud.refuse("Mtc_BuddySetTransientStatus");
    }

    public static int Mtc_BuddyUpdateRelation(long cookie, int type, String uri, String displayName, String tag, String extra) {
        return putRelation("MtcBuddyUpdateRelationOkNotification", cookie, type, uri, displayName, tag);
    }

    /** Stores the relation to uri (kept under the account's uid when the cloud knows it). */
    private static int putRelation(String okName, long cookie, int type, String uri, String displayName, String tag) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null || uri == null) {
                return Mtc.ZFAILED;
            }
            MtcCloud.Account peer = MtcCloud.find(uri);
            String rid = peer != null ? peer.uid : uri;
            long base = version(MtcCloud.self);
            MtcCloud.self.relations.put(rid, MtcCloud.json("RelationType", type, "Rid", rid,
                    "DisplayName", displayName == null ? "" : displayName, "Tag", tag == null ? "" : tag));
            versions.put(MtcCloud.self, Math.max(base + 1, System.currentTimeMillis()));
            MtcCloud.post(okName, cookie, MtcCloud.json("BaseTime", base, "UpdateTime", version(MtcCloud.self)));
            return Mtc.ZOK;
        }
    }
}
