package com.cyvabex.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the SMS-verification service of the one-pass SDK (com.welronia.yp.onepass), served
 * by ApiServer under /onepass/: the app info that init fetches, sending an SMS code, checking it,
 * and the one-pass token of a number. A test calls start() (which starts ApiServer with these
 * paths) and reset() to forget the issued codes. Answers are computed from the request and the
 * codes issued here; no SMS leaves this machine: a test reads a sent code with lastCode(phone).
 */
public class SmsAuthService {

    /** A send whose timestamp is further than this from the server's clock is refused (40020). */
    static final long CLOCK_SKEW_MS = 5 * 60 * 1000L;
    /** Codes live 5 minutes. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;

    private static final Object LOCK = new Object();
    private static final Random RANDOM = new Random();
    private static final Map<String, Issued> CODES = new HashMap<>();
    private static final Map<String, String> LAST_CODE = new HashMap<>();
    private static boolean sRegistered;

    private static class Issued {
        final String phone;
        final String code;
        final long expires;

        Issued(String phone, String code, long expires) {
            this.phone = phone;
            this.code = code;
            this.expires = expires;
        }
    }

    /** Adds the /onepass/ paths to ApiServer, starts it and returns its address. */
    public static synchronized String start() {
        if (!sRegistered) {
            sRegistered = true;
            ApiServer.route("/onepass/app", (q, b) -> appInfo(q.get("app_id")));
            ApiServer.route("/onepass/sms/send", (q, b) -> send(b));
            ApiServer.route("/onepass/sms/verify", (q, b) -> verify(b));
            ApiServer.route("/onepass/token", (q, b) -> token(b));
        }
        return ApiServer.start();
    }

    /** Forgets every issued code. */
    public static void reset() {
        synchronized (LOCK) {
            CODES.clear();
            LAST_CODE.clear();
        }
    }

    /** Test hook: the last code sent to phone, or null. */
    public static String lastCode(String phone) {
        synchronized (LOCK) {
            return LAST_CODE.get(phone);
        }
    }

    private static ApiServer.Reply appInfo(String appId) {
        if (appId == null || appId.isEmpty()) {
            return error(400, 40001, "missing app_id");
        }
        JsonObject reply = ok();
        reply.addProperty("app_id", "op-" + appId);
        return new ApiServer.Reply(200, reply.toString(), null);
    }

    private static ApiServer.Reply send(JsonObject body) {
        String phone = ApiServer.str(body, "phone");
        String appId = ApiServer.str(body, "app_id");
        if (appId == null || appId.isEmpty() || phone == null || !phone.matches("\\d{11}")) {
            return error(400, 40001, "invalid phone or app_id");
        }
        long now = System.currentTimeMillis();
        long timestamp = body.has("timestamp") ? body.get("timestamp").getAsLong() : 0;
        if (Math.abs(now - timestamp) > CLOCK_SKEW_MS) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 40020);
            reply.addProperty("msg", "timestamp out of range");
            reply.addProperty("timestamp", now);
            return new ApiServer.Reply(400, reply.toString(), null);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String cid = UUID.randomUUID().toString().replace("-", "");
        synchronized (LOCK) {
            CODES.put(cid, new Issued(phone, code, now + CODE_LIFETIME_MS));
            LAST_CODE.put(phone, code);
        }
        JsonObject reply = ok();
        reply.addProperty("cid", cid);
        return new ApiServer.Reply(200, reply.toString(), null);
    }

    private static ApiServer.Reply verify(JsonObject body) {
        String cid = ApiServer.str(body, "cid");
        String code = ApiServer.str(body, "code");
        Issued issued;
        synchronized (LOCK) {
            issued = cid == null ? null : CODES.get(cid);
            if (issued != null && code != null && code.equals(issued.code)) {
                CODES.remove(cid);
            }
        }
        if (issued == null || System.currentTimeMillis() > issued.expires) {
            return error(400, 40003, "code expired");
        }
        if (code == null || !code.equals(issued.code)) {
            return error(400, 40004, "wrong code");
        }
        JsonObject reply = ok();
        reply.addProperty("phone", issued.phone);
        reply.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return new ApiServer.Reply(200, reply.toString(), null);
    }

    private static ApiServer.Reply token(JsonObject body) {
        String appId = ApiServer.str(body, "app_id");
        String phone = ApiServer.str(body, "phone");
        if (appId == null || appId.isEmpty() || phone == null || phone.isEmpty()) {
            return error(400, 40001, "invalid phone or app_id");
        }
        JsonObject reply = ok();
        reply.addProperty("cid", UUID.randomUUID().toString().replace("-", ""));
        return new ApiServer.Reply(200, reply.toString(), null);
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("msg", "ok");
        return reply;
    }

    private static ApiServer.Reply error(int status, int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("code", code);
        reply.addProperty("msg", message);
        return new ApiServer.Reply(status, reply.toString(), null);
    }
}
