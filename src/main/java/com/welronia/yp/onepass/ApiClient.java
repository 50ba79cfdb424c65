/*
 * Sends JSON requests over HttpURLConnection and turns each answer into an ApiResult. The four
 * public calls each build a path and optional body and hand them to request. request adds the
 * shared headers, writes the body, reads the normal or error stream, and parses it as JSON. No
 * exception leaves request; a network failure becomes status 0 with the exception text as the
 * message.
 */
package com.welronia.yp.onepass;

import com.zenrimex.cyvabex.utils.ServerUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking calls to the SMS-verification service; run them off the main thread. Each request
 * carries the headers that QPOnePass.init builds. The server is the setting of ServerUrls when
 * it is set.
 */
class ApiClient {

    /**
     * Default base handed to ServerUrls.baseUrl. The paths below have no leading slash, so
     * whichever base is used must end with one.
     */
    private static final String BASE_URL = "https://sms-auth.example/onepass/";

    /**
     * Built by the first init of the process.
     */
    static Map<String, String> headers;

    /**
     * The outcome of one request: the HTTP status (0 when no answer came), the message and the
     * body, which is never null: an empty object when the body is not JSON.
     */
    static class ApiResult {
        /**
         * Status 0 means the request failed before or while reading the answer.
         */
        int status;
        String message;
        Object data;

        /**
         * Only exactly 200 counts as success; other 2xx codes do not.
         */
        boolean isSuccess() {
            return status == 200;
        }

        @Override
        public String toString() {
            return "ApiResult{status=" + status + ", message=" + message + ", data=" + data + "}";
        }
    }

    static ApiResult fetchAppInfo(String appId) {
        // The id is url-encoded for the query string; a null id is sent as an empty value.
        return request("GET", "app?app_id=" + encode(appId), null);
    }

    static ApiResult sendSms(String packageName, String appId, String phone, long timestamp) {
        JSONObject body = new JSONObject();
        try {
            body.put("package_name", packageName);
            body.put("app_id", appId);
            body.put("phone", phone);
            // The timestamp is sent as a JSON number.
            body.put("timestamp", timestamp);
        } catch (JSONException e) {
            Logger.log("sendSms e = " + e);
        }
        return request("POST", "sms/send", body);
    }

    static ApiResult verifyCode(String cid, String code) {
        JSONObject body = new JSONObject();
        try {
            body.put("cid", cid);
            body.put("code", code);
        } catch (JSONException e) {
            Logger.log("verifyCode e = " + e);
        }
        return request("POST", "sms/verify", body);
    }

    /**
     * Asks for a one-pass token of the phone number on this device's SIM card.
     */
    static ApiResult requestToken(String appId, String phone) {
        JSONObject body = new JSONObject();
        try {
            body.put("app_id", appId);
            body.put("phone", phone);
        } catch (JSONException e) {
            Logger.log("requestToken e = " + e);
        }
        return request("POST", "token", body);
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as "", so the parameter is present but empty.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static ApiResult request(String method, String path, JSONObject body) {
        ApiResult result = new ApiResult();
        // Set before any I/O so data is an empty object whenever the body is missing or not JSON.
        result.data = new JSONObject();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(ServerUrls.baseUrl(BASE_URL) + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Headers are copied onto each connection at send time, so a later location update
            // affects only later requests.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only POST calls here pass a body; GET passes null and sends none.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = connection.getOutputStream();
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            result.status = connection.getResponseCode();
            // Statuses of 400 and above have their body on the error stream, which may be null. A
            // null stream is read as "".
            InputStream in = result.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : readAll(in);
            try {
                // An empty or non-JSON body throws here, so the message falls back to the HTTP
                // reason phrase and data stays the empty object.
                JSONObject json = new JSONObject(text);
                result.data = json;
                // The body's "msg" wins; the HTTP reason phrase is used only when the key is
                // missing.
                result.message = json.optString("msg", connection.getResponseMessage());
            } catch (JSONException e) {
                result.message = connection.getResponseMessage();
            }
        } catch (IOException e) {
            Logger.log("request " + path + " e = " + e);
            // This resets the status to 0 even if a response code was already read before the
            // failure.
            result.status = 0;
            result.message = e.toString();
        } finally {
            if (connection != null) {
                // Disconnect runs on both success and failure.
                connection.disconnect();
            }
        }
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
