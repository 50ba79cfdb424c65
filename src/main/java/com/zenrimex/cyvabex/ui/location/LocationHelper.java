package com.zenrimex.cyvabex.ui.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cyvabex.ui.UiUtils;

/**
 * The last position the map screens found, kept in the app's preferences with its city, and the
 * outside map apps a location can be opened in.
 */
public class LocationHelper {

    private static final String PREFS = "location";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_CITY = "city";

    private static final String GAODE_MAP_PACKAGE = "com.autonavi.minimap";
    private static final String GOOGLE_MAP_PACKAGE = "com.google.android.apps.maps";

    private final Context context;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationHelper get(Context context) {
        return new LocationHelper(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 0 while no position has been saved.
     */
    public static double getLastLatitude(Context context) {
        return Double.longBitsToDouble(prefs(context).getLong(KEY_LATITUDE, Double.doubleToLongBits(0)));
    }

    public static double getLastLongitude(Context context) {
        return Double.longBitsToDouble(prefs(context).getLong(KEY_LONGITUDE, Double.doubleToLongBits(0)));
    }

    /**
     * The city of the last saved position, or "" while none is known.
     */
    public static String getCity(Context context) {
        return prefs(context).getString(KEY_CITY, "");
    }

    public static void saveLastLocation(Context context, double latitude, double longitude, String city) {
        prefs(context).edit()
                .putLong(KEY_LATITUDE, Double.doubleToLongBits(latitude))
                .putLong(KEY_LONGITUDE, Double.doubleToLongBits(longitude))
                .putString(KEY_CITY, city)
                .apply();
    }

    public boolean isGaodeMapInstalled() {
        return UiUtils.isAppInstalled(context, GAODE_MAP_PACKAGE);
    }

    public boolean isGoogleMapInstalled() {
        return UiUtils.isAppInstalled(context, GOOGLE_MAP_PACKAGE);
    }

    /**
     * Shows the point with its name in the Gaode map app.
     */
    public void openGaodeMap(Activity activity, double latitude, double longitude, String name) {
        Uri uri = Uri.parse("androidamap://viewMap?sourceApplication=" + Uri.encode(activity.getPackageName())
                + "&poiname=" + Uri.encode(name) + "&lat=" + latitude + "&lon=" + longitude + "&dev=0");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(GAODE_MAP_PACKAGE));
    }

    /**
     * Shows the point with its name in the Google map app.
     */
    public void openGoogleMap(Activity activity, double latitude, double longitude, String name) {
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
                + "(" + Uri.encode(name) + ")");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(GOOGLE_MAP_PACKAGE));
    }
}
