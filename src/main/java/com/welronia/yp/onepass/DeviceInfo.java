package com.welronia.yp.onepass;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.os.Build;

/**
 * What the SDK's request headers tell about the device and the app. This class declares no
 * anonymous classes: DeviceInfo$1 and DeviceInfo$2 are the location listener and the task that
 * QPOnePass.init starts.
 */
class DeviceInfo {

    /**
     * The location provider whose fixes go into the "x-location" header.
     */
    static String provider;
    static LocationListener locationListener;

    /**
     * For example "Android/14 (Pixel 8)".
     */
    static String getUserAgentBase(Context context) {
        return "Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }

    /**
     * The package name and version of the app, for example "com.example.app;1.2.0;120".
     */
    static String getAppInfo(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageName + ";" + info.versionName + ";" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * "latitude,longitude" of a fix.
     */
    static String formatLocation(android.location.Location location) {
        return location.getLatitude() + "," + location.getLongitude();
    }
}
