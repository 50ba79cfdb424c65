package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the buddy (relations and presence) requests of the native SDK. The relations of
 * the account logged in are kept in MtcCloud: adding or updating one stores it, a refresh answers
 * the whole list; user ids and properties of known accounts are answered. Presence, applications and pushes are not served: those requests are refused
 * (ZFAILED, with a last error that says so), so no caller waits for a notification that never
 * comes.
 */
public class MtcBuddy {

    public static int Mtc_BuddyAcceptRelation(long cookie, long relationId, String displayName, String tag) {
        return MtcCloud.refuse("Mtc_BuddyAcceptRelation");
    }

    public static int Mtc_BuddyAddRelation(long cookie, int type, String uri, String displayName, String tag) {
        return putRelation("MtcBuddyAddRelationOkNotification", cookie, type, uri, displayName, tag);
    }

    public static int Mtc_BuddyApplyRelation(long cookie, String uid, int type, String displayName, String tag, String extra) {
        return MtcCloud.refuse("Mtc_BuddyApplyRelation");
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
                    MtcCloud.json("UpdateTime", System.currentTimeMillis(), "RelationList", list));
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
            MtcCloud.self.relations.put(rid, MtcCloud.json("RelationType", type, "Rid", rid,
                    "DisplayName", displayName == null ? "" : displayName, "Tag", tag == null ? "" : tag));
            MtcCloud.post(okName, cookie, MtcCloud.json());
            return Mtc.ZOK;
        }
    }
}
