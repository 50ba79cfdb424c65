package com.cyvabex.cloud.lemon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the group requests of the native SDK. The in-memory cloud of MtcCloud answers a group
 * creation; it does not serve the other requests: each one is refused (ZFAILED, with a last error that says so), so no caller waits
 * for a notification that never comes.
 */
public class MtcGroup {

    public static int Mtc_GroupAcceptRelation(long cookie, long relationId, String groupId, String uid) {
        return MtcCloud.refuse("Mtc_GroupAcceptRelation");
    }

    /** Creates the group: answers its new id ("9999-n"), its properties with the name, and the time. */
    public static int Mtc_GroupCreate(long cookie, int type, String name, String props, String relations) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            JSONObject properties;
            try {
                properties = props == null || props.isEmpty() ? new JSONObject() : new JSONObject(props);
                properties.put("Name", name == null ? "" : name).put("Type", type);
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            long now = System.currentTimeMillis();
            MtcCloud.post("MtcGroupCreateOkNotification", cookie, MtcCloud.json("RidType", type,
                    "Rid", "9999-" + MtcCloud.newId(), "Properties", properties, "BaseTime", now, "UpdateTime", now));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_GroupGetProperties(long cookie, String groupId) {
        return MtcCloud.refuse("Mtc_GroupGetProperties");
    }

    public static int Mtc_GroupImPush(long cookie, String groupId, boolean push) {
        return MtcCloud.refuse("Mtc_GroupImPush");
    }

    public static int Mtc_GroupInviteRelation(long cookie, String groupId, String uid, int type, String tag) {
        return MtcCloud.refuse("Mtc_GroupInviteRelation");
    }

    public static boolean Mtc_GroupIsValidGroupId(String uri) {
        return uri != null && uri.startsWith("9999-");
    }

    public static int Mtc_GroupRefresh(long cookie, String groupId, long baseTime) {
        return MtcCloud.refuse("Mtc_GroupRefresh");
    }

    public static int Mtc_GroupRemove(long cookie, String groupId) {
        return MtcCloud.refuse("Mtc_GroupRemove");
    }

    public static int Mtc_GroupRemoveRelation(long cookie, String groupId, String uri) {
        return MtcCloud.refuse("Mtc_GroupRemoveRelation");
    }

    public static int Mtc_GroupSetProperties(long cookie, String groupId, String props) {
        return MtcCloud.refuse("Mtc_GroupSetProperties");
    }

    public static int Mtc_GroupSetRelations(long cookie, String groupId, String relations) {
        return MtcCloud.refuse("Mtc_GroupSetRelations");
    }

    public static int Mtc_GroupUpdateIndividualRelation(long cookie, String groupId, String uri, String props, String tag) {
        return MtcCloud.refuse("Mtc_GroupUpdateIndividualRelation");
    }

    public static int Mtc_GroupUpdateRelation(long cookie, String groupId, int type, String uri, String displayName, String tag) {
        return MtcCloud.refuse("Mtc_GroupUpdateRelation");
    }
}
