/*
 * Declares what a location provider must supply: a picker, geocoding in both directions, saving,
 * update requests, formatting a position and parsing a picker result. Two static helpers are added
 * that need no provider.
 */
package com.zenrimex.cyvabex.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.ui.location.LocationData;

import io.reactivex.Observable;

public abstract class LocationService {
    public abstract void openLocationPicker(Activity activity, int requestCode);

    public abstract Observable<LocationData> fetchLocationAt(double latitude, double longitude);

    public abstract void saveLocation(Context context, LocationData item);

    public abstract void requestLocationUpdate(Activity activity, int requestCode);

    public abstract String formatLocation(Context context, double latitude, double longitude, int zoom, int size);

    public abstract Observable<LocationData> geocode(String keyword);

    public abstract Observable<LocationData> reverseGeocode(double latitude, double longitude);

    public abstract LocationData parseLocation(Intent intent);

    public static void openLocationSettings(Activity activity, int requestCode) {
        // Opens the system location settings screen; the caller's onActivityResult receives
        // requestCode when the user comes back.
        Intent inte = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(inte, requestCode);
    }

    public static boolean isGpsEnabled(Context context) {
        // In kids mode GPS is reported as off without querying LocationManager.
        if (App.isKidsMode()) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so network-based location being on does not count.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
