package com.cyvabex.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, run on this machine (127.0.0.1, a free port): the account API
 * behind the API gateway (reached through the Aliyun gateway client and through the client used
 * outside China: sign-up codes, memberships, purchases, QR codes, uid lookup, contact upload,
 * out-call numbers, login), the GIF search (Giphy), the place search (Google Places), the meeting
 * membership orders and the real-name certification (its images' object storage too).
 *
 * start() starts it once per class loader and sets the system property "api.server" to its
 * address, which every client of the app reads (ServerUrls). Answers are computed from each
 * request and the state kept here: see AccountService, WebServices. Nothing is paid unless a
 * test's own call (AccountService.setMembership, setPurchasePaid; WebServices.setConfMember)
 * says so.
 */
public class ApiServer {

    /** The property the app's clients read; see com.zenrimex.cyvabex.utils.ServerUrls. */
    public static final String PROPERTY = "api.server";

    interface Handler {
        /** Answers one request; query holds the URL parameters, body the parsed JSON body. */
        Reply handle(Map<String, String> query, JsonObject body);
    }

    static class Reply {
        final int status;
        final String body;
        final String error;

        Reply(int status, String body, String error) {
            this.status = status;
            this.body = body;
            this.error = error;
        }

        static Reply json(Object value) {
            return new Reply(200, GSON.toJson(value), null);
        }
    }

    static final Gson GSON = new Gson();

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    /** Stored certification images by object key, e.g. "idCard/1001_1700000000000_FRONT.jpg". */
    static final Map<String, byte[]> OBJECTS = new java.util.concurrent.ConcurrentHashMap<>();
    private static HttpServer sServer;
    private static String sUrl;

    static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /**
     * Starts the server unless it runs already, points the app's clients at it and returns its
     * address, e.g. "http://127.0.0.1:41234".
     */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                AccountService.register();
                WebServices.register();
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", ApiServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "ApiServer");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
                sServer = server;
                sUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException("ApiServer could not start", e);
            }
        }
        System.setProperty(PROPERTY, sUrl);
        return sUrl;
    }

    public static synchronized String url() {
        return sUrl;
    }

    /** Forgets all stored state: accounts, codes, memberships, QR codes, orders. */
    public static void reset() {
        OBJECTS.clear();
        AccountService.reset();
        WebServices.reset();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getRawPath();
            Handler handler = ROUTES.get(path);
            String wireError = checkGatewayWire(exchange, raw);
            if (isCertificationObject(path)) {
                reply = storeObject(exchange.getRequestMethod(), path.substring(1), raw);
            } else if (handler == null) {
                reply = new Reply(404, "", "Invalid Url");
            } else if (wireError != null) {
                reply = new Reply(400, "", wireError);
            } else {
                JsonObject body = new JsonObject();
                if (raw.length > 0) {
                    JsonElement element = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                    if (element.isJsonObject()) body = element.getAsJsonObject();
                }
                reply = handler.handle(parseQuery(exchange.getRequestURI().getRawQuery()), body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, "", "Bad request: " + e.getMessage());
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (reply.error != null) exchange.getResponseHeaders().set("X-Ca-Error-Message", reply.error);
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The certification images' object storage (OssUploader): under idCard/ and faceRecognition/. */
    private static boolean isCertificationObject(String path) {
        return path.startsWith("/idCard/") || path.startsWith("/faceRecognition/");
    }

    /** PUT keeps the bytes under the object key; the key must name a file and the body hold one. */
    private static Reply storeObject(String method, String key, byte[] raw) {
        if (!"PUT".equals(method)) return new Reply(405, "", "Method Not Allowed");
        if (key.endsWith("/") || raw.length == 0) return new Reply(400, "", "Empty object");
        OBJECTS.put(key, raw);
        return new Reply(200, "", null);
    }

    /**
     * A request from the gateway client carries x-ca-key, x-ca-signature and the body's
     * content-md5; the gateway refuses one without a key or signature, or whose MD5 does not match
     * its body. Requests without x-ca-key come from the other clients and are not checked here.
     */
    private static String checkGatewayWire(HttpExchange exchange, byte[] raw) {
        String key = exchange.getRequestHeaders().getFirst("x-ca-key");
        if (key == null) return null;
        if (key.isEmpty()) return "Invalid AppKey";
        if (exchange.getRequestHeaders().getFirst("x-ca-signature") == null) return "Empty Signature";
        String md5 = exchange.getRequestHeaders().getFirst("content-md5");
        if (raw.length > 0 && (md5 == null || !md5.equals(base64Md5(raw)))) return "Invalid Content-MD5";
        return null;
    }

    private static String base64Md5(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A string member of body, or null when it is absent or JSON null. */
    static String str(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
