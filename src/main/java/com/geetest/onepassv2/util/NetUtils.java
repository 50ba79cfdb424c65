/*
 * Stateless static helpers used around the network requests: address and URL string handling,
 * timestamp formatting, and device checks that query Android system services, one of them through
 * reflection.
 */
package com.geetest.onepassv2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NetUtils {

    /**
     * 将IP地址转换为int值
     *
     * @param host 需要转换的IP地址
     * @return int值
     */
    public static int resolveIpv4(String host) {
        InetAddress address;
        try {
            // May perform a DNS lookup when host is a name rather than a literal. Only an
            // unresolvable host gives -1, which is also the packed value of 255.255.255.255.
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return -1;
        }
        int l = 0;
        byte[] temp = address.getAddress();
        l = (l + (temp[3] & 0xFF)) << 8;
        l = (l + (temp[2] & 0xFF)) << 8;
        l = (l + (temp[1] & 0xFF)) << 8;
        l = l + (temp[0] & 0xFF);
        return l;
    }

    public static String formatTimestamp(long timestamp) {
        // Gives 17 digits at millisecond precision in the default time zone. A new formatter is
        // built on each call, so concurrent callers share none.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(new Date(timestamp));
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Absent and unknown states count as no SIM. Every other state, including locked or not
        // ready, counts as present.
        int simState = telephonyManager.getSimState();
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }


    public static String extractHost(String url) {
        int index = url.indexOf("://");
        if (index > 0) {
            url = url.substring(index + 3);
        }
        index = url.indexOf(':');
        if (index >= 0) {
            url = url.substring(0, index);
        }
        index = url.indexOf('/');
        if (index >= 0) {
            url = url.substring(0, index);
        }
        index = url.indexOf('?');
        if (index >= 0) {
            url = url.substring(0, index);
        }
        return url;
    }

    public static boolean isMobileDataEnabled(Context context){
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        String methodName = "getMobileDataEnabled";
        boolean isMobileDataEnable = false;
        try {
            // Calls the hidden getMobileDataEnabled on the runtime class of the
            // ConnectivityManager. Any reflection failure is swallowed and reported as false.
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod(methodName);
            method.setAccessible(true); // Make the method callable
            isMobileDataEnable = (boolean) method.invoke(cm);
        } catch (Exception e) {
        }

        return isMobileDataEnable;
    }


}
