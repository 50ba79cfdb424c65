/* Stand-in for the AMap search SDK's reverse geocoder. It has no place database: a point within
   50 km of the position in the system property standin.location ("lat,lng[,city]", default
   "39.904989,116.405285,Beijing") is in that city, any other point gets an empty address; no
   points of interest are known. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;

import com.amap.api.services.core.AMapException;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public GeocodeSearch(Context context) {
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        String[] parts = System.getProperty("standin.location", "39.904989,116.405285,Beijing").split(",");
        float[] distance = new float[1];
        Location.distanceBetween(query.point.getLatitude(), query.point.getLongitude(),
                Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), distance);
        String city = distance[0] <= 50000 && parts.length > 2 ? parts[2].trim() : "";
        return new RegeocodeAddress(city);
    }
}
