package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the buddy (relations and presence) requests of the native SDK. The relations of
 * the account logged in are kept in MtcCloud: adding or updating one stores it, a refresh answers
 * the whole list. Presence, applications and pushes are not served: those requests are refused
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

    public static int Mtc_BuddyQueryProperty(long cookie, String uid, String props) {
        return MtcCloud.refuse("Mtc_BuddyQueryProperty");
    }

    public static int Mtc_BuddyQueryUserId(long cookie, String uris) {
        return MtcCloud.refuse("Mtc_BuddyQueryUserId");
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
