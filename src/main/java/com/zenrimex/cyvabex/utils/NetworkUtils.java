/*
 * All three queries go through activeNetwork, which yields null when the connectivity service is
 * missing or when reading it throws SecurityException. Each query then reports "not connected":
 * false for the booleans and -1 for the type.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected mobile network gives false here but true from isNetworkConnected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The connected network's ConnectivityManager type (e.g. 1 for Wi-Fi), or -1 with none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
