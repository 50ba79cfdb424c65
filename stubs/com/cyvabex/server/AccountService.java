package com.cyvabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the account API behind the API gateway, part of ApiServer. Replies use the
 * envelope {"result":1,"reason":...,"data":...} (1 is success), except the SMS-code calls
 * ({"success":...,"code":...,"message":...}) and the QR-code calls. State lives here: accounts
 * (added by a test with addAccount, as if registered earlier), issued sign-up codes, memberships,
 * paid purchases, QR codes and uploaded contacts.
 */
public class AccountService {

    static final int RESULT_OK = 1;
    static final int RESULT_PARAMETER_ERROR = 1000;
    static final int RESULT_NOT_VIP = 3004;
    static final int RESULT_VIP_EXPIRED = 3005;
    static final int RESULT_UNREGISTERED = 4017;
    static final int RESULT_NOT_BIND_PHONE = 5005;
    /** The out-call screen's codes: free minutes used up, no credit (top-up offer), call not placed. */
    static final int RESULT_FREE_CALL_NOT_ENOUGH = 5000;
    static final int RESULT_COINS_NOT_ENOUGH = 5001;
    static final int RESULT_CALL_BEFORE_CONNECT_FAIL = 5004;
    static final int RESULT_PASSWORD_ERROR = 9;
    static final int RESULT_INVALID_USER = 11;

    /** SMS codes live 5 minutes; a phone may ask for 5 codes a minute. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    static final int CODES_PER_MINUTE = 5;
    static final int QR_CODE_UNKNOWN = 1041;

    /** The membership that checkMembership asks for. */
    public static final String MEMBERSHIP_PREMIUM = "premium";
    /** The membership that the parent out-call calls ask for. */
    public static final String MEMBERSHIP_PARENT_OUT_CALL = "parentOutCall";
    /** The membership that plain out-calls ask for. */
    public static final String MEMBERSHIP_OUT_CALL = "outCall";

    static class Account {
        final String uid;
        final String phone;
        final String cyvabexId;
        final String password;

        Account(String uid, String phone, String cyvabexId, String password) {
            this.uid = uid;
            this.phone = phone;
            this.cyvabexId = cyvabexId;
            this.password = password;
        }
    }

    static class IssuedCode {
        final String code;
        final long expireTime;

        IssuedCode(String code, long expireTime) {
            this.code = code;
            this.expireTime = expireTime;
        }
    }

    private static final Map<String, Account> sAccounts = new HashMap<>();
    private static final Map<String, Map<String, Long>> sMemberships = new HashMap<>();
    private static final Set<String> sPaidTokens = new HashSet<>();
    private static final Map<String, IssuedCode> sCodes = new HashMap<>();
    private static final Map<String, List<Long>> sCodeRequests = new HashMap<>();
    private static final Map<String, JsonObject> sQrCodes = new HashMap<>();
    private static final Map<String, Integer> sContactVersions = new HashMap<>();
    private static final Map<String, List<String>> sContacts = new HashMap<>();
    private static final Map<String, String> sOneLoginPhones = new HashMap<>();
    private static final Random sRandom = new Random();

    // ---- test hooks ----

    /** An account as if it had signed up before; phone, cyvabexId and password may be null. */
    public static synchronized void addAccount(String uid, String phone, String cyvabexId, String password) {
        sAccounts.put(uid, new Account(uid, phone, cyvabexId, password));
    }

    /** Books a membership of type to uid until expireTime (ms); a past time makes it expired. */
    public static synchronized void setMembership(String uid, String type, long expireTime) {
        sMemberships.computeIfAbsent(uid, k -> new HashMap<>()).put(type, expireTime);
    }

    /** Marks a store purchase token as paid, so that the purchase call books its membership. */
    public static synchronized void setPurchasePaid(String purchaseToken) {
        sPaidTokens.add(purchaseToken);
    }

    /** The code last sent to phone by SMS, as the user would read it; null if none is valid. */
    public static synchronized String lastCode(String phone) {
        IssuedCode issued = sCodes.get(phone);
        return issued == null ? null : issued.code;
    }

    /** The phone number that a one-login token stands for, as the carrier would tell. */
    public static synchronized void setOneLoginPhone(String cid, String phone) {
        sOneLoginPhones.put(cid, phone);
    }

    static synchronized void reset() {
        sAccounts.clear();
        sMemberships.clear();
        sPaidTokens.clear();
        sCodes.clear();
        sCodeRequests.clear();
        sQrCodes.clear();
        sContactVersions.clear();
        sContacts.clear();
        sOneLoginPhones.clear();
    }

    static void register() {
        ApiServer.route("/phoneverify/checkMembership", (q, b) -> locked(() -> checkMembership(b)));
        ApiServer.route("/phoneverify/getProvider", (q, b) -> locked(() -> getProvider(b)));
        ApiServer.route("/opening/get", (q, b) -> locked(() -> result(RESULT_OK, null, new JsonObject())));
        ApiServer.route("/relation/toUid", (q, b) -> locked(() -> toUid(b)));
        ApiServer.route("/qrcode/getQrcode", (q, b) -> locked(() -> getQrcode(b)));
        ApiServer.route("/qrcode/verifyQrcode", (q, b) -> locked(() -> verifyQrcode(b)));
        ApiServer.route("/purchase", (q, b) -> locked(() -> purchase(b)));
        ApiServer.route("/contact/uploadContact", (q, b) -> locked(() -> uploadContact(b)));
        ApiServer.route("/phoneValidator/yunpian/sendCode", (q, b) -> locked(() -> sendCode(b)));
        ApiServer.route("/phoneValidator/yunpian/verifyCode", (q, b) -> locked(() -> verifyCode(b)));
        ApiServer.route("/phoneValidator/yunpian/acquirePhone", (q, b) -> locked(() -> acquirePhone(b)));
        ApiServer.route("/outCall/parentOutCall/vipStatus", (q, b) -> locked(() -> parentOutCallStatus(b)));
        ApiServer.route("/outCall/getFromPhone", (q, b) -> locked(() -> getFromPhone(b)));
        ApiServer.route("/login", (q, b) -> locked(() -> login(b)));
        ApiServer.route("/account/getAvailableCyvaBexIds", (q, b) -> locked(() -> availableIds(b)));
        ApiServer.route("/membership/getVipInfos", (q, b) -> locked(() -> vipInfos(b)));
    }

    interface Answer {
        JsonObject get();
    }

    private static ApiServer.Reply locked(Answer answer) {
        synchronized (AccountService.class) {
            return ApiServer.Reply.json(answer.get());
        }
    }

    private static JsonObject result(int result, String reason, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("reason", reason);
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static Account findAccount(String uid, String phone, String cyvabexId) {
        for (Account account : sAccounts.values()) {
            if (uid != null && uid.equals(account.uid)) return account;
            if (uid == null && phone != null && phone.equals(account.phone)) return account;
            if (uid == null && phone == null && cyvabexId != null && cyvabexId.equals(account.cyvabexId)) return account;
        }
        return null;
    }

    /** The expiry time of uid's membership of type, or null when it has none. */
    private static Long membership(String uid, String type) {
        Map<String, Long> memberships = sMemberships.get(uid);
        return memberships == null ? null : memberships.get(type);
    }

    /**
     * Signing up needs no account and no membership. Every other usage needs an existing account
     * (4017 otherwise) that holds a premium membership: 3004 without one, 3005 once it expired.
     */
    private static JsonObject checkMembership(JsonObject body) {
        String usage = ApiServer.str(body, "usage");
        if (usage == null) return result(RESULT_PARAMETER_ERROR, "usage missing", null);
        if (usage.startsWith("signUp")) return result(RESULT_OK, null, null);
        Account account = findAccount(ApiServer.str(body, "uid"), ApiServer.str(body, "phone"),
                ApiServer.str(body, "cyvabexId"));
        if (account == null) return result(RESULT_UNREGISTERED, "unregistered", null);
        Long expireTime = membership(account.uid, MEMBERSHIP_PREMIUM);
        if (expireTime == null) return result(RESULT_NOT_VIP, "not vip", null);
        if (expireTime < System.currentTimeMillis()) return result(RESULT_VIP_EXPIRED, "vip expired", null);
        return result(RESULT_OK, null, null);
    }

    private static JsonObject getProvider(JsonObject body) {
        if (ApiServer.str(body, "phone") == null) return result(RESULT_PARAMETER_ERROR, "phone missing", null);
        JsonObject data = new JsonObject();
        data.addProperty("provider", "yunpian");
        return result(RESULT_OK, null, data);
    }

    private static JsonArray phoneToUid(JsonArray phones) {
        JsonArray pairs = new JsonArray();
        if (phones == null) return pairs;
        for (JsonElement phone : phones) {
            Account account = findAccount(null, phone.getAsString(), null);
            if (account == null) continue;
            JsonObject pair = new JsonObject();
            pair.addProperty("phone", account.phone);
            pair.addProperty("uid", account.uid);
            pairs.add(pair);
        }
        return pairs;
    }

    private static JsonObject toUid(JsonObject body) {
        JsonArray phones = body.getAsJsonArray("phones");
        if (phones == null) return result(RESULT_PARAMETER_ERROR, "phones missing", null);
        JsonObject data = new JsonObject();
        data.add("phoneToUid", phoneToUid(phones));
        return result(RESULT_OK, null, data);
    }

    /** Issues a new code for what the body names; the link carries the code. */
    private static JsonObject getQrcode(JsonObject body) {
        JsonObject reply = new JsonObject();
        String type = ApiServer.str(body, "type");
        String id = ApiServer.str(body, "id");
        if (type == null || id == null) {
            reply.addProperty("success", false);
            return reply;
        }
        String code = Long.toString(Math.abs(sRandom.nextLong()), 36);
        JsonObject target = new JsonObject();
        target.addProperty("type", type);
        target.addProperty("id", id);
        target.addProperty("uid", ApiServer.str(body, "uid"));
        sQrCodes.put(code, target);
        reply.addProperty("success", true);
        reply.addProperty("url", ApiServer.url() + "/qr/" + code);
        return reply;
    }

    /** Resolves a link made by getQrcode to what it stands for; any other link gives 1041. */
    private static JsonObject verifyQrcode(JsonObject body) {
        String url = ApiServer.str(body, "url");
        String code = url == null ? null : url.substring(url.lastIndexOf('/') + 1);
        JsonObject target = code == null ? null : sQrCodes.get(code);
        JsonObject reply = new JsonObject();
        if (target == null) {
            reply.addProperty("code", QR_CODE_UNKNOWN);
            return reply;
        }
        reply.addProperty("code", RESULT_OK);
        for (Map.Entry<String, JsonElement> entry : target.entrySet()) reply.add(entry.getKey(), entry.getValue());
        return reply;
    }

    /**
     * A purchase books a premium membership for 30 days, but only once a test has marked its
     * token paid; an unpaid token gives 3004.
     */
    private static JsonObject purchase(JsonObject body) {
        String uid = ApiServer.str(body, "uid");
        String token = ApiServer.str(body, "purchaseToken");
        if (uid == null || token == null) return result(RESULT_PARAMETER_ERROR, "uid or token missing", null);
        if (!sAccounts.containsKey(uid)) return result(RESULT_UNREGISTERED, "unregistered", null);
        if (!sPaidTokens.contains(token)) return result(RESULT_NOT_VIP, "purchase not paid", null);
        sPaidTokens.remove(token);
        setMembership(uid, MEMBERSHIP_PREMIUM, System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
        return result(RESULT_OK, null, null);
    }

    /**
     * Stores the uploader's contacts, moves its contact-list version on and answers which of the
     * uploaded phones belong to accounts.
     */
    private static JsonObject uploadContact(JsonObject body) {
        String uid = ApiServer.str(body, "uid");
        JsonArray phones = body.getAsJsonArray("phones");
        if (uid == null || phones == null) return result(RESULT_PARAMETER_ERROR, "uid or phones missing", null);
        if (!sAccounts.containsKey(uid)) return result(RESULT_UNREGISTERED, "unregistered", null);
        List<String> stored = new ArrayList<>();
        for (JsonElement phone : phones) stored.add(phone.getAsString());
        sContacts.put(uid, stored);
        int version = sContactVersions.getOrDefault(uid, 0) + 1;
        sContactVersions.put(uid, version);
        JsonObject data = new JsonObject();
        data.addProperty("version", version);
        data.add("phoneToUid", phoneToUid(phones));
        return result(RESULT_OK, null, data);
    }

    private static JsonObject sms(boolean success, int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** Issues a 6-digit code for the phone, valid 5 minutes; more than 5 a minute gives 42900. */
    private static JsonObject sendCode(JsonObject body) {
        String phone = ApiServer.str(body, "phone");
        if (phone == null || phone.isEmpty()) return sms(false, 40001, "phone missing");
        long now = System.currentTimeMillis();
        List<Long> requests = sCodeRequests.computeIfAbsent(phone, k -> new ArrayList<>());
        requests.removeIf(time -> time < now - 60 * 1000L);
        if (requests.size() >= CODES_PER_MINUTE) return sms(false, 42900, "request too many times");
        requests.add(now);
        String code = String.format("%06d", sRandom.nextInt(1000000));
        sCodes.put(phone, new IssuedCode(code, now + CODE_LIFETIME_MS));
        return sms(true, 0, "sent");
    }

    /**
     * Checks the code against the one issued to the phone: none issued gives 40031, an expired
     * one 40032, a different one 40033. A matching code is used up.
     */
    private static JsonObject verifyCode(JsonObject body) {
        String phone = ApiServer.str(body, "phone");
        String code = ApiServer.str(body, "code");
        IssuedCode issued = phone == null ? null : sCodes.get(phone);
        if (issued == null) return sms(false, 40031, "no code sent");
        if (issued.expireTime < System.currentTimeMillis()) {
            sCodes.remove(phone);
            return sms(false, 40032, "code expired");
        }
        if (!issued.code.equals(code)) return sms(false, 40033, "code error");
        sCodes.remove(phone);
        return sms(true, 0, "verified");
    }

    private static JsonObject acquirePhone(JsonObject body) {
        String phone = sOneLoginPhones.get(ApiServer.str(body, "cid"));
        JsonObject reply = phone == null ? sms(false, 40101, "unknown token") : sms(true, 0, "ok");
        if (phone != null) reply.addProperty("data", phone);
        return reply;
    }

    /**
     * The parent out-call membership of uid; unpaid unless a test booked one. The status is sent
     * even with 4017 for an unknown uid, since the app reads it whatever the result.
     */
    private static JsonObject parentOutCallStatus(JsonObject body) {
        String uid = ApiServer.str(body, "uid");
        Long expireTime = uid == null ? null : membership(uid, MEMBERSHIP_PARENT_OUT_CALL);
        JsonObject data = new JsonObject();
        data.addProperty("parentOutCallExpireTime", expireTime == null ? 0 : expireTime);
        data.addProperty("vip", expireTime != null && expireTime >= System.currentTimeMillis());
        boolean known = uid != null && sAccounts.containsKey(uid);
        return result(known ? RESULT_OK : RESULT_UNREGISTERED, known ? null : "unregistered", data);
    }

    /**
     * The number an out-call of this type shows: the caller's own phone, when the caller holds
     * the membership the type needs (5001 without: no credit, 5000 expired: no free minutes) and
     * has a phone (5004 without: the call is not placed).
     */
    private static JsonObject getFromPhone(JsonObject body) {
        String uid = ApiServer.str(body, "uid");
        Account account = uid == null ? null : sAccounts.get(uid);
        if (account == null) return result(RESULT_UNREGISTERED, "unregistered", null);
        if (ApiServer.str(body, "toPhone") == null) return result(RESULT_PARAMETER_ERROR, "toPhone missing", null);
        String type = "parentOutCall".equals(ApiServer.str(body, "type")) ? MEMBERSHIP_PARENT_OUT_CALL : MEMBERSHIP_OUT_CALL;
        Long expireTime = membership(uid, type);
        if (expireTime == null) return result(RESULT_COINS_NOT_ENOUGH, "no credit", null);
        if (expireTime < System.currentTimeMillis()) return result(RESULT_FREE_CALL_NOT_ENOUGH, "no free minutes", null);
        if (account.phone == null) return result(RESULT_CALL_BEFORE_CONNECT_FAIL, "no phone bound", null);
        JsonObject data = new JsonObject();
        data.addProperty("fromPhone", account.phone);
        return result(RESULT_OK, null, data);
    }

    /**
     * Password login (loginType 0) needs the account of relation._id and its password; code login
     * (loginType 1) needs the account of relation._id or of uid.
     */
    private static JsonObject login(JsonObject body) {
        int loginType = body.has("loginType") ? body.get("loginType").getAsInt() : -1;
        JsonObject login = body.getAsJsonObject(loginType == 0 ? "pwdLogin" : "codeLogin");
        if (login == null) return result(RESULT_PARAMETER_ERROR, "login missing", null);
        JsonObject relation = login.getAsJsonObject("relation");
        String id = relation == null ? null : ApiServer.str(relation, "_id");
        Account account = id == null ? null : findAccount(null, id, null);
        if (account == null && id != null) account = findAccount(null, null, id);
        if (account == null && loginType == 1 && ApiServer.str(login, "uid") != null) {
            account = sAccounts.get(ApiServer.str(login, "uid"));
        }
        if (account == null) return result(RESULT_INVALID_USER, "invalid user", null);
        if (loginType == 0 && (account.password == null || !account.password.equals(ApiServer.str(login, "pwd")))) {
            return result(RESULT_PASSWORD_ERROR, "password error", null);
        }
        return result(RESULT_OK, null, null);
    }

    /** Up to three ids made from the keyword that no account holds yet. */
    private static JsonObject availableIds(JsonObject body) {
        String keyword = ApiServer.str(body, "keyword");
        if (keyword == null || keyword.trim().isEmpty()) return result(RESULT_PARAMETER_ERROR, "keyword missing", null);
        String base = keyword.trim().toLowerCase().replaceAll("[^a-z0-9]", "");
        if (base.isEmpty()) base = "user";
        JsonArray ids = new JsonArray();
        for (int n = 0; ids.size() < 3; n++) {
            String id = n == 0 ? base : base + n;
            if (findAccount(null, null, id) == null) ids.add(id);
        }
        JsonObject data = new JsonObject();
        data.add("cyvabexIds", ids);
        return result(RESULT_OK, null, data);
    }

    private static JsonObject vipInfos(JsonObject body) {
        String uid = ApiServer.str(body, "uid");
        if (uid == null || !sAccounts.containsKey(uid)) return result(RESULT_UNREGISTERED, "unregistered", null);
        JsonArray infos = new JsonArray();
        Map<String, Long> memberships = sMemberships.get(uid);
        if (memberships != null) {
            for (Map.Entry<String, Long> entry : memberships.entrySet()) {
                JsonObject info = new JsonObject();
                info.addProperty("type", entry.getKey());
                info.addProperty("expireTime", entry.getValue());
                infos.add(info);
            }
        }
        JsonObject data = new JsonObject();
        data.add("vipInfos", infos);
        return result(RESULT_OK, null, data);
    }
}
