package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account requests of the native SDK, answered from the accounts of MtcCloud:
 * create an account, query one, and set and get the properties of the account logged in; an SMS
 * code sent to a phone (or handed to the client) and checked to fetch its password (login by code)
 * or to create its account (sign-up by code) or to bind it to the account logged in; ids bound
 * and unbound, the list of them, a new username. The other flows by SMS code are not served and
 * are refused.
 */
public class MtcUe {

    /** Reason of a query answer for an id with no account, as the app reads it (0: signed up). */
    private static final int REASON_NOT_SIGNED_UP = 1;
    private static final int REASON_FAILED = 1;
    /** SMS codes sent, by account uri. */
    private static final java.util.Map<String, String> AUTH_CODES = new java.util.HashMap<>();
    private static final java.util.Random RANDOM = new java.util.Random();

    static void clearAuthCodes() {
        AUTH_CODES.clear();
    }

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

    /** props is a JSON array of {MtcUePropertyNameKey, MtcUePropertyValueKey}, as Mtc_UeGetProperties answers. */
    public static int Mtc_UeSetProperties(long cookie, String props) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            try {
                JSONArray array = new JSONArray(props);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    MtcCloud.self.props.put(o.getString("MtcUePropertyNameKey"), o.optString("MtcUePropertyValueKey"));
                }
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            MtcCloud.post("MtcUeSetPropertiesOkNotification", cookie, MtcCloud.json());
            return Mtc.ZOK;
        }
    }

    /**
     * names is a JSON array of property names; the answer is an array of those that are set, each
     * {MtcUePropertyNameKey, MtcUePropertyValueKey}.
     */
    public static int Mtc_UeGetProperties(long cookie, String names) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            JSONArray answer = new JSONArray();
            try {
                JSONArray array = new JSONArray(names);
                for (int i = 0; i < array.length(); i++) {
                    String value = MtcCloud.self.props.get(array.optString(i));
                    if (value != null) {
                        answer.put(MtcCloud.json("MtcUePropertyNameKey", array.optString(i), "MtcUePropertyValueKey", value));
                    }
                }
            } catch (JSONException e) {
                return Mtc.ZFAILED;
            }
            MtcCloud.postText("MtcUeGetPropertiesOkNotification", cookie, answer.toString());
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

    /**
     * Binds an id (a phone number, a social account) to the account logged in, so that it finds
     * that account too, with the code sent to it: a wrong code fails with reason 2, one never sent
     * with 4, an id of another account with 1.
     */
    public static int Mtc_UeBindRelationship(long cookie, String authCode, int idType, String id) {
        synchronized (MtcCloud.class) {
            String name = MtcCloud.typeName(idType);
            if (MtcCloud.self == null || name == null || id == null) {
                return Mtc.ZFAILED;
            }
            String uri = MtcCloud.formUri(name, id);
            String sent = AUTH_CODES.get(uri);
            MtcCloud.Account owner = MtcCloud.accounts.get(uri);
            int reason = sent == null ? 4 : !sent.equals(authCode) ? 2
                    : owner != null && owner != MtcCloud.self ? REASON_FAILED : 0;
            if (reason != 0) {
                MtcCloud.post("MtcUeBindRelationshipDidFailNotification", cookie, MtcCloud.json("MtcUeReasonKey", reason));
            } else {
                AUTH_CODES.remove(uri);
                MtcCloud.accounts.put(uri, MtcCloud.self);
                MtcCloud.post("MtcUeBindRelationshipOkNotification", cookie, MtcCloud.json());
            }
            return Mtc.ZOK;
        }
    }

    /**
     * Binds an id to the account of a uid (or uri), as binding it on another device would: the
     * account is then found by that id too, and lists it among its relations.
     */
    public static void link(String uidOrUri, String idTypeName, String id) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account account = MtcCloud.find(uidOrUri);
            if (account != null) {
                MtcCloud.accounts.put(MtcCloud.formUri(idTypeName, id), account);
            }
        }
    }

    /** Unbinds an id bound to the account logged in; its own id, or one not bound, fails with 1. */
    public static int Mtc_UeUnbindRelationship(long cookie, int idType, String id) {
        synchronized (MtcCloud.class) {
            String name = MtcCloud.typeName(idType);
            if (MtcCloud.self == null || name == null || id == null) {
                return Mtc.ZFAILED;
            }
            String uri = MtcCloud.formUri(name, id);
            if (MtcCloud.accounts.get(uri) != MtcCloud.self || uri.equals(MtcCloud.self.uri)) {
                MtcCloud.post("MtcUeUnbindRelationshipDidFailNotification", cookie, MtcCloud.json("MtcUeReasonKey", REASON_FAILED));
            } else {
                MtcCloud.accounts.remove(uri);
                MtcCloud.post("MtcUeUnbindRelationshipOkNotification", cookie, MtcCloud.json());
            }
            return Mtc.ZOK;
        }
    }

    /** The ids of the account logged in, its own and those bound to it, as an array of {type, id}. */
    public static int Mtc_UeGetAllRelations(long cookie) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null) {
                return Mtc.ZFAILED;
            }
            JSONArray relations = new JSONArray();
            for (java.util.Map.Entry<String, MtcCloud.Account> e : MtcCloud.accounts.entrySet()) {
                String uri = e.getKey();
                int colon = uri.indexOf(':');
                int at = uri.lastIndexOf('@');
                if (e.getValue() == MtcCloud.self && uri.startsWith("[") && colon > 0 && at > colon) {
                    relations.put(MtcCloud.json("MtcUeIdTypeKey", uri.substring(1, colon),
                            "MtcUeIdKey", uri.substring(colon + 1, at)));
                }
            }
            // The engine spells this notification so.
            MtcCloud.postText("MtcUeGetAllRelationsOkNotifcation", cookie, relations.toString());
            return Mtc.ZOK;
        }
    }

    /**
     * Creates the account of an id with the code sent to it (by SMS, or handed to the client by
     * Mtc_UeRequestClientAuthCode): a right code creates it with the password; a wrong code fails
     * with reason 2, one never sent with 4, an id that has an account already with 1.
     */
    public static int Mtc_UeCreateWithAuthCode(long cookie, String authCode, int idType, String id,
                                               String password) {
        synchronized (MtcCloud.class) {
            String name = MtcCloud.typeName(idType);
            if (!MtcCloud.started || name == null || id == null) {
                return Mtc.ZFAILED;
            }
            String uri = MtcCloud.formUri(name, id);
            String sent = AUTH_CODES.get(uri);
            int reason = sent == null ? 4 : !sent.equals(authCode) ? 2 : MtcCloud.find(uri) != null ? REASON_FAILED : 0;
            if (reason != 0) {
                MtcCloud.post("MtcUeCreateDidFailNotification", cookie, MtcCloud.json("MtcUeReasonKey", reason));
            } else {
                AUTH_CODES.remove(uri);
                String uid = MtcCloud.addAccount(name, id, password == null ? "" : password, id);
                MtcCloud.post("MtcUeCreateOkNotification", cookie, MtcCloud.json("MtcUeIdKey", uid));
            }
            return Mtc.ZOK;
        }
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

    /**
     * Gives the account logged in the username (its CyvaBex ID) in place of any it had: fails with
     * reason 1 when another account has it.
     */
    public static int Mtc_UeResetUserName(long cookie, String userName) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.self == null || userName == null || userName.isEmpty()) {
                return Mtc.ZFAILED;
            }
            String uri = MtcCloud.formUri("username", userName);
            MtcCloud.Account owner = MtcCloud.accounts.get(uri);
            if (owner != null && owner != MtcCloud.self) {
                MtcCloud.post("MtcUeResetUsernameDidFailNotification", cookie, MtcCloud.json("MtcUeReasonKey", REASON_FAILED));
            } else {
                java.util.Iterator<java.util.Map.Entry<String, MtcCloud.Account>> it = MtcCloud.accounts.entrySet().iterator();
                while (it.hasNext()) {
                    java.util.Map.Entry<String, MtcCloud.Account> e = it.next();
                    if (e.getValue() == MtcCloud.self && e.getKey().startsWith("[username:") && !e.getKey().equals(MtcCloud.self.uri)) {
                        it.remove();
                    }
                }
                MtcCloud.accounts.put(uri, MtcCloud.self);
                MtcCloud.post("MtcUeResetUsernameOkNotification", cookie, MtcCloud.json());
            }
            return Mtc.ZOK;
        }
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

    /** Issues a new 4-digit code for the id and hands it to the client in the answer (no SMS). */
    public static int Mtc_UeRequestClientAuthCode(int type, long cookie, int idType, String id,
                                                  int expire) {
        synchronized (MtcCloud.class) {
            String name = MtcCloud.typeName(idType);
            if (!MtcCloud.started || name == null || id == null) {
                return Mtc.ZFAILED;
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            AUTH_CODES.put(MtcCloud.formUri(name, id), code);
            MtcCloud.post("MtcUeRequestClientAuthCodeOkNotification", cookie, MtcCloud.json("MtcUeAuthCodeKey", code));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_UeRequestClientAuthCodeX(int type, long cookie, String idTypeName, String id,
                                                   int expire) {
        return MtcCloud.refuse("Mtc_UeRequestClientAuthCodeX");
    }
}
