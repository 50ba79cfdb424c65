package com.welronia.yp.onepass;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Puts each new fix of the provider into the "x-location" request header and stops the updates
 * after the first one.
 */
class DeviceInfo$1 implements LocationListener {

    private final LocationManager locationManager;

    DeviceInfo$1(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (ApiClient.headers != null && location != null) {
            ApiClient.headers.put("x-location", DeviceInfo.formatLocation(location));
        }
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
