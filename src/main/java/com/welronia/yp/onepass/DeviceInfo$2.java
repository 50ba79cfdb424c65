/*
 * Copies the last fix cached by the system for DeviceInfo.provider into the given header map as
 * "latitude,longitude".
 */
package com.welronia.yp.onepass;

import android.location.Location;
import android.location.LocationManager;

import java.util.Map;

/**
 * Puts the provider's last known fix, if there is one, into the "x-location" header at once.
 */
class DeviceInfo$2 implements Runnable {

    private final LocationManager locationManager;
    private final Map<String, String> headers;

    DeviceInfo$2(LocationManager locationManager, Map<String, String> headers) {
        this.locationManager = locationManager;
        this.headers = headers;
    }

    @Override
    public void run() {
        try {
            // Reads the static DeviceInfo.provider when run, so that field must already be set.
            Location location = locationManager.getLastKnownLocation(DeviceInfo.provider);
            if (location != null) {
                headers.put("x-location", DeviceInfo.formatLocation(location));
            }
        } catch (SecurityException e) {
            Logger.log("updateLocationHeader e = " + e);
        }
    }
}
