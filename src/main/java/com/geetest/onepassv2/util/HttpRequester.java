/*
 * Sends blocking HTTP or HTTPS GET and POST requests and returns the response body as a string, or
 * an empty string on any failure or non-200 status. Each public method parses the URL with toUrl
 * and branches on the scheme. It then opens a connection, either through the given Android Network
 * on API 21 and later or over the default route. The timeout from RequestConfig bounds both
 * connecting and reading, and the connection is disconnected in a finally block. httpGet also
 * writes its header values into the passed RequestConfig, and httpPost follows a single 302
 * redirect and reads the body through readStream.
 */
package com.geetest.onepassv2.util;

import android.net.Network;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import com.geetest.onepassv2.bean.RequestConfig;


public class HttpRequester {

    /**
     * Drains the stream into memory in 1 KB chunks and closes it. If a read throws, the bytes
     * gathered so far are still returned. The bytes are decoded with the platform default charset,
     * while httpGet decodes as UTF-8.
     */
    private static String readStream(InputStream in) {
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        int len;
        byte[] buffer = new byte[1024];
        try {
            while ((len = in.read(buffer)) != -1) {
                temp.write(buffer, 0, len);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(temp.toByteArray());
    }

    /**
     * Stores the identity values in config as a side effect, so the caller's RequestConfig carries
     * them afterwards. Returns the body only for status 200. Any other status, an exception or an
     * unparsable URL yields an empty string.
     */
    public static String httpGet(String url,String Authorization,String appId,Network network,String packName,String sign,RequestConfig config) {
        Logger.info("当前请求"+url+"开始请求");
        Logger.info("设置的超时时间为:"+config.getTimeout());
        config.setClientId(appId);
        config.setClientType("30100");
        config.setVersion("v1.5");
        config.setAuthorization(Authorization);
        config.setPackageName(packName);
        config.setPackageSign(sign);
        // toUrl returns null for a malformed URL. The getProtocol call then throws, and the outer
        // catch turns that into an empty result.
        URL urlT = toUrl(url);
        try {
            String protocol = urlT.getProtocol().toLowerCase();
            if ("https".equals(protocol)) {
                HttpsURLConnection cn = null;
                try {
                    StringBuffer data = new StringBuffer();
                    // A connection is opened here first. When a network is given on API 21 or
                    // later, it is replaced by one bound to that network; below API 21 this
                    // default connection is kept. When network is null, a connection is opened
                    // again.
                    cn = (HttpsURLConnection) urlT.openConnection();
                    if (network!=null){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cn = (HttpsURLConnection) network.openConnection(urlT);
                        }
                    } else {
                        cn = (HttpsURLConnection) urlT.openConnection();
                    }
                    cn.setDoInput(true);
                    cn.setDoOutput(false);
                    cn.setRequestMethod("GET");
                    // The same timeout in milliseconds bounds both connecting and each read. Zero
                    // means waiting indefinitely.
                    cn.setConnectTimeout(config.getTimeout());
                    cn.setReadTimeout(config.getTimeout());
                    // Six custom headers are sent over HTTPS: the client id, fixed client type and
                    // version strings, the authorization value, and the package name and
                    // signature.
                    cn.setRequestProperty("client_id", appId);
                    cn.setRequestProperty("client_type", "30100");
                    cn.setRequestProperty("version", "v1.5");
                    cn.setRequestProperty("Authorization", Authorization);
                    cn.setRequestProperty("packname",packName);
                    cn.setRequestProperty("packsign",sign);
                    cn.connect();
                    byte[] buffer = new byte[1024];
                    int len;
                    // getInputStream throws for statuses of 400 and above. Such responses
                    // therefore land in the catch and reach the empty return at the end of the
                    // method, not the logged non-200 branch.
                    InputStream in = cn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    while ((len = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, len);
                    }
                    in.close();
                    data.append(new String(bytes.toByteArray(), "UTF-8"));
                    // The status is checked only after the body has been read. A 2xx status other
                    // than 200, such as 204, is logged and returns an empty string.
                    int responseCode = cn.getResponseCode();
                    if (responseCode == 200) {
                        return data.toString();
                    } else {
                        Logger.error("url:" + url + ",responseCode:" + responseCode);
                        return "";
                    }
                } catch (Exception e) {
                    Logger.error("url:" + url + ",error:" + e.toString());
                } finally {
                    if (cn != null) {
                        cn.disconnect();
                    }
                }
            } else {
                // In this branch the method and flags are set on the first connection. A
                // replacement opened afterwards uses URLConnection defaults, which are GET with
                // input enabled.
                HttpURLConnection cn = null;
                try {
                    StringBuffer data = new StringBuffer();
                    cn = (HttpURLConnection) urlT.openConnection();
                    cn.setDoInput(true);
                    cn.setDoOutput(false);
                    cn.setRequestMethod("GET");
                    if (network!=null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cn = (HttpURLConnection) network.openConnection(urlT);
                        }
                    } else {
                        cn = (HttpURLConnection) urlT.openConnection();
                    }

                    cn.setConnectTimeout(config.getTimeout());
                    cn.setReadTimeout(config.getTimeout());
                    // Only four headers go out over plain HTTP; packname and packsign are sent
                    // only in the HTTPS branch.
                    cn.setRequestProperty("client_id", appId);
                    cn.setRequestProperty("client_type", "30100");
                    cn.setRequestProperty("version", "v1.5");
                    cn.setRequestProperty("Authorization", Authorization);
                    cn.connect();
                    byte[] buffer = new byte[1024];
                    int len;
                    InputStream in = cn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    while ((len = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, len);
                    }
                    in.close();
                    data.append(new String(bytes.toByteArray(), "UTF-8"));
                    int responseCode = cn.getResponseCode();
                    if (responseCode == 200) {
                        return data.toString();
                    } else {
                        Logger.error("url:" + url + ",responseCode:" + responseCode);
                        return "";
                    }
                } catch (Exception e) {
                    Logger.error("url:" + url + ",error:" + e.toString());
                } finally {
                    if (cn != null) {
                        cn.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures outside the per-connection handling, chiefly the null URL returned
            // by toUrl.
            Logger.error("error:" + e.toString());
        }
        return "";
    }

    /**
     * Sends the JSON body, if there is one, and returns the response body for a 200, otherwise an
     * empty string. Unlike httpGet, it sets no identity headers and reads config only for its
     * timeout.
     */
    public static String httpPost(String url, JSONObject body,Network network,RequestConfig config) {
        Logger.info("当前请求"+url+"开始请求");
        Logger.info("设置的超时时间为:"+config.getTimeout());
        URL urlT = toUrl(url);
        try {
            String protocol = urlT.getProtocol().toLowerCase();
            if ("https".equals(protocol)) {
                HttpsURLConnection cn = null;
                try {
                    cn = (HttpsURLConnection) urlT.openConnection();
                    if (network != null){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cn = (HttpsURLConnection) network.openConnection(urlT);
                        }
                    } else {
                        cn = (HttpsURLConnection) urlT.openConnection();
                    }
                    cn.setConnectTimeout(config.getTimeout());
                    cn.setReadTimeout(config.getTimeout());
                    cn.setDoInput(true);
                    cn.setDoOutput(true);
                    cn.setRequestMethod("POST");
                    cn.setUseCaches(false);
                    // doOutput and the request method must be set before connect, because they
                    // cannot be changed once the connection is open.
                    cn.connect();
                    if (body != null) {
                        OutputStream os = cn.getOutputStream();
                        // The JSON text is encoded with the platform default charset, and no
                        // Content-Type header is set.
                        os.write(body.toString().getBytes());
                        os.flush();
                        os.close();
                    }
                    int code = cn.getResponseCode();
                    // Only a 302 is followed, and only once; other 3xx codes fall through and
                    // count as failures. The redirected request uses default connection settings,
                    // so it goes out as a GET without the body.
                    if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                        // follow the redirect; below API 21 a bound network cannot follow it
                        if (network != null){
                            // Below API 21 with a network set, code stays 302, and the request is
                            // logged and returned as a failure.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                String location = cn.getHeaderField("Location");
                                URL locationUrl = new URL(location);
                                // The cast assumes Location is an HTTPS URL. An http target raises
                                // ClassCastException, which the catch turns into an empty result.
                                cn = (HttpsURLConnection)network.openConnection(locationUrl);
                                cn.setConnectTimeout(config.getTimeout());
                                cn.setReadTimeout(config.getTimeout());
                                code =  cn.getResponseCode();
                            }
                        }else {
                            String location = cn.getHeaderField("Location");
                            URL url2 = new URL(location);
                            cn = (HttpsURLConnection) url2.openConnection();
                            cn.setConnectTimeout(config.getTimeout());
                            cn.setReadTimeout(config.getTimeout());
                            code =  cn.getResponseCode();
                        }
                    }
                    if (code == 200) {
                        // readStream closes the stream. The finally block then disconnects
                        // whichever connection cn holds, which is the redirected one if a redirect
                        // was followed.
                        return readStream(cn.getInputStream());
                    } else {
                        Logger.error("url:" + url + ",responseCode:" + code);
                        return "";
                    }
                } catch (Exception e) {
                    Logger.error("url:" + url + ",error:" + e.toString());
                } finally {
                    if (cn != null) {
                        cn.disconnect();
                    }
                }
            } else {
                // Follows the same flow as the HTTPS branch over plain HTTP. Casting a redirect
                // target to HttpURLConnection also accepts an HTTPS connection, because
                // HttpsURLConnection extends it.
                HttpURLConnection cn = null;
                try {

                    cn = (HttpURLConnection) urlT.openConnection();
                    if (network!=null){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            cn = (HttpURLConnection) network.openConnection(urlT);
                        }
                    } else {
                        cn = (HttpURLConnection) urlT.openConnection();
                    }

                    cn.setConnectTimeout(config.getTimeout());
                    cn.setReadTimeout(config.getTimeout());
                    cn.setDoInput(true);
                    cn.setDoOutput(true);
                    cn.setRequestMethod("POST");
                    cn.setUseCaches(false);
                    cn.connect();
                    if (body != null) {
                        OutputStream os = cn.getOutputStream();
                        os.write(body.toString().getBytes());
                        os.flush();
                        os.close();
                    }
                    int code = cn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                        if (network!=null){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                String location = cn.getHeaderField("Location");
                                URL locationUrl = new URL(location);
                                cn = (HttpURLConnection) network.openConnection(locationUrl);
                                cn.setConnectTimeout(config.getTimeout());
                                cn.setReadTimeout(config.getTimeout());
                                code =  cn.getResponseCode();
                            }
                        }else {
                            String location = cn.getHeaderField("Location");
                            URL url2 = new URL(location);
                            cn = (HttpURLConnection) url2.openConnection();
                            cn.setConnectTimeout(config.getTimeout());
                            cn.setReadTimeout(config.getTimeout());
                            code =  cn.getResponseCode();
                        }
                    }
                    if (code == 200) {
                        return readStream(cn.getInputStream());
                    } else {
                        // This branch only logs; the empty string comes from the method's final
                        // return.
                        Logger.error("url:" + url + ",responseCode:" + code);
                    }
                } catch (Exception e) {
                    Logger.error("url:" + url + ",error:" + e.toString());
                } finally {
                    if (cn != null) {
                        cn.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            // Reached mainly when toUrl has returned null.
            Logger.error("preGateWay error:" + e.toString());
        }
        return "";
    }

    /**
     * Returns null instead of throwing on a malformed URL, and both callers rely on their outer
     * catch to absorb that null.
     */
    private static URL toUrl(String url) {
        try {
            return new URL(url);
        } catch (Exception e) {
            Logger.error("获取请求" + url + "失败:" + e.toString());
            return null;
        }
    }
}
