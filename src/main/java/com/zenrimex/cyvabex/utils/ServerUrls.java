package com.zenrimex.cyvabex.utils;

import com.alibaba.cloudapi.sdk.enums.Scheme;

/**
 * Where the app's HTTP clients send their requests. Each client names its own server; the system
 * property "api.server" (a base address such as http://host:port) points all of them at one other
 * server instead, e.g. a test's local one. Each client keeps its own path below that address.
 */
public class ServerUrls {

    public static final String PROPERTY = "api.server";

    /**
     * The setting without a trailing slash, or null when it is not set.
     */
    private static String server() {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) return null;
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /**
     * A base URL for a Retrofit or HTTP client: defaultUrl, or its path below the setting's address.
     * For example "https://api.example/v1/gifs/" becomes "http://host:port/v1/gifs/".
     */
    public static String baseUrl(String defaultUrl) {
        String server = server();
        if (server == null) return defaultUrl;
        int hostStart = defaultUrl.indexOf("://") + 3;
        int pathStart = defaultUrl.indexOf('/', hostStart);
        return server + (pathStart < 0 ? "/" : defaultUrl.substring(pathStart));
    }

    /**
     * The host (with its port) for the API-gateway client: defaultHost, or the setting's.
     */
    public static String gatewayHost(String defaultHost) {
        String server = server();
        if (server == null) return defaultHost;
        int hostStart = server.indexOf("://") + 3;
        int pathStart = server.indexOf('/', hostStart);
        return pathStart < 0 ? server.substring(hostStart) : server.substring(hostStart, pathStart);
    }

    /**
     * The scheme for the API-gateway client: defaultScheme, or HTTP when the setting is an http://
     * address.
     */
    public static Scheme gatewayScheme(Scheme defaultScheme) {
        String server = server();
        if (server == null) return defaultScheme;
        return server.regionMatches(true, 0, "http://", 0, 7) ? Scheme.HTTP : Scheme.HTTPS;
    }
}
