package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the family organisation requests the cloud's payment service answers through
 * Mtc_PaymentCommon (cyvabexOrgGetUserInfo, SetName, InviteUser, CreateAddUser, ConfirmInvite,
 * QuitOrg). The in-memory cloud keeps the organisations here: id, name, the organiser, expiry,
 * at most MAX_MEMBERS members with their status (1 organiser, 2 member, 4 invited and waiting).
 * An answer is MtcPaymentExecuteActionOkNotification with MtcPaymentInformationKey: reason 1 and
 * the organisation (orgInfo) or the account's list (orgInfoList); a refusal carries the reason
 * code (4001 not the organiser, 4002 family full, 4003 unknown organisation or invitation, 4004
 * user name taken, 4012 not a member). A family exists only once bought: familyBoughtBy, the test
 * call, stands for a plan bought on another device; familyExpired for its term running out.
 */
public final class MtcOrg {

    static final int MAX_MEMBERS = 6;
    static final long YEAR_MS = 365L * 24 * 3600 * 1000;

    static final class Org {
        int id;
        String name;
        long expire;
        /** By uid: memberStatus, memberName, joinTime. */
        final Map<String, JSONObject> members = new LinkedHashMap<>();
    }

    static final Map<Integer, Org> orgs = new LinkedHashMap<>();
    static int nextOrgId = 1001;

    private MtcOrg() {
    }

    static boolean serves(String name) {
        return name != null && name.startsWith("cyvabexOrg") && !"cyvabexOrgPurchase".equals(name);
    }

    static JSONObject orgInfo(Org org) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> e : org.members.entrySet()) {
            JSONObject m = e.getValue();
            list.put(MtcCloud.json("uid", e.getKey(), "orgId", org.id, "memberStatus", m.optInt("memberStatus"),
                    "memberName", m.optString("memberName"), "joinTime", m.optLong("joinTime")));
        }
        return MtcCloud.json("orgId", org.id, "orgName", org.name, "orgClass", "family", "maxMemberNum", MAX_MEMBERS,
                "expireTime", org.expire, "isActive", org.expire > System.currentTimeMillis(), "memberList", list);
    }

    static JSONObject member(int status, String name) {
        return MtcCloud.json("memberStatus", status, "memberName", name == null ? "" : name,
                "joinTime", System.currentTimeMillis());
    }

    static void answer(long cookie, JSONObject info) {
        MtcCloud.post("MtcPaymentExecuteActionOkNotification", cookie,
                MtcCloud.json("MtcPaymentInformationKey", info));
    }

    static int refuse(long cookie, int reason) {
        answer(cookie, MtcCloud.json("reason", reason));
        return Mtc.ZOK;
    }

    static int answerOrg(long cookie, Org org) {
        answer(cookie, MtcCloud.json("reason", 1, "orgInfo", orgInfo(org).toString()));
        return Mtc.ZOK;
    }

    /** Serves one request of the signed-in account. */
    static int request(long cookie, String name, String info) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            String me = MtcCloud.self.uid;
            JSONObject params;
            try {
                params = info == null || info.isEmpty() ? new JSONObject() : new JSONObject(info);
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            if ("cyvabexOrgGetUserInfo".equals(name)) {
                JSONArray list = new JSONArray();
                for (Org org : orgs.values()) {
                    if (org.members.containsKey(me)) {
                        list.put(orgInfo(org));
                    }
                }
                answer(cookie, MtcCloud.json("reason", 1, "orgInfoList", list.toString()));
                return Mtc.ZOK;
            }
            if ("cyvabexOrgConfirmInvite".equals(name)) {
                Org org = orgs.get(MtcCloud.parseInt(params.optString("inviteCode"), 0));
                JSONObject m = org == null ? null : org.members.get(me);
                if (m == null) {
                    return refuse(cookie, 4003);
                }
                try {
                    m.put("memberStatus", 2);
                } catch (JSONException e) {
                    return Mtc.ZFAILED;
                }
                return answerOrg(cookie, org);
            }
            Org org = orgs.get(MtcCloud.parseInt(params.optString("orgId"), 0));
            if (org == null) {
                return refuse(cookie, 4003);
            }
            JSONObject mine = org.members.get(me);
            boolean organiser = mine != null && mine.optInt("memberStatus") == 1;
            if ("cyvabexOrgQuitOrg".equals(name)) {
                String quitter = params.optString("quitUid");
                if (!org.members.containsKey(quitter)) {
                    return refuse(cookie, 4012);
                }
                if (!organiser && !quitter.equals(me)) {
                    return refuse(cookie, 4001);
                }
                org.members.remove(quitter);
                return answerOrg(cookie, org);
            }
            if (!organiser) {
                return refuse(cookie, 4001);
            }
            if ("cyvabexOrgSetName".equals(name)) {
                org.name = params.optString("orgName");
                return answerOrg(cookie, org);
            }
            if (org.members.size() >= MAX_MEMBERS) {
                return refuse(cookie, 4002);
            }
            if ("cyvabexOrgInviteUser".equals(name)) {
                MtcCloud.Account a = MtcCloud.find(params.optString("memberUid"));
                if (a == null) {
                    return refuse(cookie, 4003);
                }
                if (!org.members.containsKey(a.uid)) {
                    org.members.put(a.uid, member(4, params.optString("memberName", a.displayName)));
                }
                answer(cookie, MtcCloud.json("reason", 1, "orgInfo", orgInfo(org).toString(),
                        "inviteUrl", "https://app.example/family?code=" + org.id));
                return Mtc.ZOK;
            }
            if ("cyvabexOrgCreateAddUser".equals(name)) {
                String username = params.optString("memberName");
                if (MtcCloud.find(MtcCloud.formUri("username", username)) != null) {
                    return refuse(cookie, 4004);
                }
                String uid = MtcCloud.addAccount("username", username, params.optString("password"), username);
                org.members.put(uid, member(2, username));
                return answerOrg(cookie, org);
            }
            return MtcCloud.refuse("Mtc_PaymentCommon " + name);
        }
    }

    /**
     * The account ownerUri (uri or uid) has bought the family plan, for a year from now: its
     * organisation, named name, with it as organiser. Returns the organisation id.
     */
    public static int familyBoughtBy(String ownerUri, String name) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account owner = MtcCloud.find(ownerUri);
            Org org = new Org();
            org.id = nextOrgId++;
            org.name = name;
            org.expire = System.currentTimeMillis() + YEAR_MS;
            org.members.put(owner.uid, member(1, owner.displayName));
            orgs.put(org.id, org);
            return org.id;
        }
    }

    /** The organisation's plan ran out a day ago. */
    public static void familyExpired(int orgId) {
        synchronized (MtcCloud.class) {
            orgs.get(orgId).expire = System.currentTimeMillis() - 24L * 3600 * 1000;
        }
    }
}
