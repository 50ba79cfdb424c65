/*
 * Chooses one process-wide map backend on the first getInstance call. It also declares what every
 * backend must supply: map, search and embedded-map screens, reading a search result from an
 * Intent, a snapshot URL, and Rx streams for location details, nearby places and name search. The
 * AMap class is loaded by reflection only when DeviceUtils.isChina() is true; otherwise, or if
 * that load returns null, GoogleMapHelper is used. The two static GPS helpers work without a
 * backend.
 */
package com.zenrimex.cyvabex.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.zenrimex.cyvabex.google.location.GoogleMapHelper;
import com.zenrimex.cyvabex.ui.location.LocationData;
import com.zenrimex.cyvabex.utils.DeviceUtils;

import io.reactivex.Observable;

public abstract class MapHelper {

    // Uses the AMap implementation where available, otherwise Google Maps.
    private static class MapHelperHolder {
        /**
         * Set once, on the first getInstance call, by the holder's static block.
         */
        private static final MapHelper instance;

        static {
            MapHelper helper = null;
            if (DeviceUtils.isChina()) {
                helper = JusHelper.getInstanceForName("com.zenrimex.cyvabex.AMapHelper");
            }
            instance = helper != null ? helper : new GoogleMapHelper();
        }
    }

    /**
     * Shared values the backends read; their units depend on how each backend uses them.
     */
    protected static final int LOC_SNAPSHOT_ZOOM = 17;
    protected static final int LOC_NEARBY_RADIUS = 3000;
    protected static final int LOC_NEARBY_PAGE_SIZE = 10;

    public static MapHelper getInstance() {
        return MapHelperHolder.instance;
    }

    /**
     * Only the GPS provider is checked, so this returns false even when other location providers
     * are enabled.
     */
    public static boolean isGpsOpened(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void launchGpsSettings(Activity activity, int requestCode) {
        // Started for result so the activity receives requestCode when the user leaves the
        // settings screen.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, requestCode);
    }

    public abstract void launchMapActivity(Activity activity, int requestCode);

    public abstract void launchSearchMapActivity(Activity activity, int requestCode);

    public abstract void launchEmbeddedMapActivity(Context context, LocationData data);

    public abstract LocationData getDataFromSearchView(Intent data);

    public abstract String getLocSnapshotUrl(Context context, double lat, double lng, int width, int height);

    public abstract Observable<LocationData> getRxLocDetails(double lat, double lng);

    public abstract Observable<LocationData> getRxLocNearby(double lat, double lng);

    public abstract Observable<LocationData> getRxSearch(String name);

}
