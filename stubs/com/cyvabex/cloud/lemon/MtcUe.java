package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the account requests of the native SDK, answered from the accounts of MtcCloud:
 * create an account, query one, and set and get the properties of the account logged in; an SMS
 * code sent to a phone and checked to fetch its password (login by code). Sign-up and the other
 * flows by SMS code are not served and are refused.
 */
public class MtcUe {

    /** Reason of a query answer for an id with no account, as the app reads it (0: signed up). */
    private static final int REASON_NOT_SIGNED_UP = 1;
    private static final int REASON_FAILED = 1;
    /** SMS codes sent, by account uri. */
    private static final java.util.Map<String, String> AUTH_CODES = new java.util.HashMap<>();
    private static final java.util.Random RANDOM = new java.util.Random();

    public static String Mtc_UeGetUid() {
        synchronized (MtcCloud.class) {
            return MtcCloud.self != null ? MtcCloud.self.uid : MtcCloud.prof("uid");
        }
    }

    public static String Mtc_UeGetUri() {
        synchronized (MtcCloud.class) {
            return MtcCloud.self != null ? MtcCloud.self.uri : "";
        }
    }

    /** Creates the account the open profile names (its id type) with the given id and password. */
    public static int Mtc_UeCreate(long cookie, String id, String password) {
        synchronized (MtcCloud.class) {
            if (!MtcCloud.started) {
                return Mtc.ZFAILED;
            }
            String name = MtcCloud.profileTypeName();
            if (name == null || id == null || id.isEmpty()) {
                return Mtc.ZFAILED;
            }
            if (MtcCloud.accounts.containsKey(MtcCloud.formUri(name, id))) {
                MtcCloud.post("MtcUeCreateDidFailNotification", cookie, MtcCloud.json("MtcUeReasonKey", REASON_FAILED));
            } else {
                String uid = MtcCloud.addAccount(name, id, password == null ? "" : password, id);
                MtcCloud.post("MtcUeCreateOkNotification", cookie, MtcCloud.json("MtcUeIdKey", uid));
            }
            return Mtc.ZOK;
        }
    }

    public static int Mtc_UeQueryAccount(long cookie, int idType, String id) {
        return query(cookie, MtcCloud.typeName(idType), id);
    }

    public static int Mtc_UeQueryAccountX(long cookie, String idTypeName, String id) {
        return query(cookie, idTypeName, id);
    }

    private static int query(long cookie, String idTypeName, String id) {
        synchronized (MtcCloud.class) {
            if (!MtcCloud.started || idTypeName == null || id == null) {
                return Mtc.ZFAILED;
            }
            MtcCloud.Account account = MtcCloud.find(MtcCloud.formUri(idTypeName, id));
            if (account == null) {
                MtcCloud.post("MtcUeQueryAccountOkNotification", cookie, MtcCloud.json("MtcUeReasonKey", REASON_NOT_SIGNED_UP));
            } else {
                MtcCloud.post("MtcUeQueryAccountOkNotification", cookie, MtcCloud.json("MtcUeIdKey", account.uid));
            }
            return Mtc.ZOK;
        }
    }

    public static int Mtc_UeSetProperty(long cookie, String name, String value) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            MtcCloud.self.props.put(name, value);
            MtcCloud.post("MtcUeSetPropertyOkNotification", cookie,
                    MtcCloud.json("MtcUePropertyNameKey", name, "MtcUePropertyValueKey", value));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_UeGetProperty(long cookie, String name) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            String value = MtcCloud.self.props.get(name);
            if (value == null) {
                MtcCloud.post("MtcUeGetPropertyDidFailNotification", cookie, MtcCloud.json("MtcUeReasonKey", REASON_FAILED));
            } else {
                MtcCloud.post("MtcUeGetPropertyOkNotification", cookie,
                        MtcCloud.json("MtcUePropertyNameKey", name, "MtcUePropertyValueKey", value));
            }
            return Mtc.ZOK;
        }
    }

    /** props is a JSON object of name to value. */
    public static int Mtc_UeSetProperties(long cookie, String props) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            try {
                JSONObject o = new JSONObject(props);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String key = it.next();
                    MtcCloud.self.props.put(key, o.optString(key));
                }
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            MtcCloud.post("MtcUeSetPropertiesOkNotification", cookie, MtcCloud.json());
            return Mtc.ZOK;
        }
    }

    /** names is a JSON array of property names; the answer is an object of those that are set. */
    public static int Mtc_UeGetProperties(long cookie, String names) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            JSONObject answer = new JSONObject();
            try {
                JSONArray array = new JSONArray(names);
                for (int i = 0; i < array.length(); i++) {
                    String value = MtcCloud.self.props.get(array.optString(i));
                    if (value != null) {
                        answer.put(array.optString(i), value);
                    }
                }
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            MtcCloud.post("MtcUeGetPropertiesOkNotification", cookie, answer);
            return Mtc.ZOK;
        }
    }

    public static int Mtc_UeSetStatus(long cookie, String name, String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.self == null ? Mtc.ZFAILED : Mtc.ZOK;
        }
    }

    public static int Mtc_UeChangePassword(long cookie, String oldPassword, String newPassword) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            if (!MtcCloud.self.password.equals(oldPassword)) {
                MtcCloud.post("MtcUeChangePasswordDidFailNotification", cookie, MtcCloud.json("MtcUeReasonKey", REASON_FAILED));
            } else {
                MtcCloud.self.password = newPassword;
                MtcCloud.profSet("Password", newPassword);
                MtcCloud.post("MtcUeChangePasswordOkNotification", cookie, MtcCloud.json());
            }
            return Mtc.ZOK;
        }
    }

    public static int Mtc_UeBindRelationship(long cookie, String authCode, int idType, String id) {
        return MtcCloud.refuse("Mtc_UeBindRelationship");
    }

    public static int Mtc_UeUnbindRelationship(long cookie, int idType, String id) {
        return MtcCloud.refuse("Mtc_UeUnbindRelationship");
    }

    public static int Mtc_UeGetAllRelations(long cookie) {
        return MtcCloud.refuse("Mtc_UeGetAllRelations");
    }

    public static int Mtc_UeCreateWithAuthCode(long cookie, String authCode, int idType, String id,
                                               String password) {
        return MtcCloud.refuse("Mtc_UeCreateWithAuthCode");
    }

    public static int Mtc_UeCreateWithAuthCodeX(long cookie, String authCode, String idTypeName,
                                                String id, String password) {
        return MtcCloud.refuse("Mtc_UeCreateWithAuthCodeX");
    }

    /**
     * Checks an SMS code sent by Mtc_UeRequestAuthCode to an account's id; a right one puts the
     * account's password in the open profile (so a login follows), a wrong one fails with reason 2
     * (incorrect code), one never sent with 4 (expired).
     */
    public static int Mtc_UeFetchPassword(long cookie, String authCode, int idType, String id) {
        synchronized (MtcCloud.class) {
            String name = MtcCloud.typeName(idType);
            if (!MtcCloud.started || name == null || id == null) {
                return Mtc.ZFAILED;
            }
            String uri = MtcCloud.formUri(name, id);
            String sent = AUTH_CODES.get(uri);
            MtcCloud.Account account = MtcCloud.find(uri);
            int reason = sent == null ? 4 : !sent.equals(authCode) ? 2 : account == null ? REASON_FAILED : 0;
            if (reason != 0) {
                MtcCloud.post("MtcUeFetchPasswordDidFailNotification", cookie, MtcCloud.json("MtcUeReasonKey", reason));
            } else {
                AUTH_CODES.remove(uri);
                MtcCloud.profSet("Password", account.password);
                MtcCloud.post("MtcUeFetchPasswordOkNotification", cookie, MtcCloud.json());
            }
            return Mtc.ZOK;
        }
    }

    /** The last SMS code sent to an id of a type ("phone", ...), as a test reads it off the phone. */
    public static String lastAuthCode(String idTypeName, String id) {
        synchronized (MtcCloud.class) {
            return AUTH_CODES.get(MtcCloud.formUri(idTypeName, id));
        }
    }

    public static int Mtc_UeFetchPasswordX(long cookie, String authCode, String idTypeName, String id) {
        return MtcCloud.refuse("Mtc_UeFetchPasswordX");
    }

    public static int Mtc_UeResetPasswordX(long cookie, String authCode, String password,
                                           String idTypeName, String id) {
        return MtcCloud.refuse("Mtc_UeResetPasswordX");
    }

    public static int Mtc_UeResetUserName(long cookie, String userName) {
        return MtcCloud.refuse("Mtc_UeResetUserName");
    }

    /** "Sends" a new 4-digit code to the id by SMS: it is kept for Mtc_UeFetchPassword. */
    public static int Mtc_UeRequestAuthCode(int type, long cookie, int idType, String id, int expire,
                                            int retry, String via, String template, String extra) {
        synchronized (MtcCloud.class) {
            String name = MtcCloud.typeName(idType);
            if (!MtcCloud.started || name == null || id == null) {
                return Mtc.ZFAILED;
            }
            AUTH_CODES.put(MtcCloud.formUri(name, id), String.format("%04d", RANDOM.nextInt(10000)));
            MtcCloud.post("MtcUeRequestAuthCodeOkNotification", cookie, MtcCloud.json());
            return Mtc.ZOK;
        }
    }

    public static int Mtc_UeRequestAuthCodeX(int type, long cookie, String idTypeName, String id,
                                             int expire, int retry, String via, String templates) {
        return MtcCloud.refuse("Mtc_UeRequestAuthCodeX");
    }

    public static int Mtc_UeRequestClientAuthCode(int type, long cookie, int idType, String id,
                                                  int expire) {
        return MtcCloud.refuse("Mtc_UeRequestClientAuthCode");
    }

    public static int Mtc_UeRequestClientAuthCodeX(int type, long cookie, String idTypeName, String id,
                                                   int expire) {
        return MtcCloud.refuse("Mtc_UeRequestClientAuthCodeX");
    }
}
