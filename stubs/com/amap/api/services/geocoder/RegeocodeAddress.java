/* Stand-in for the AMap search SDK: the address found for a point. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {

    private final String city;

    RegeocodeAddress(String city) {
        this.city = city;
    }

    public List<PoiItem> getPois() {
        return new ArrayList<>();
    }

    public String getFormatAddress() {
        return city;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return "";
    }

    public String getCountry() {
        return "";
    }
}
