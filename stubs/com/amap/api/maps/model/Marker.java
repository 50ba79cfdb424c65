/* Stand-in for the AMap 3D map SDK: a marker on the map. */
package com.amap.api.maps.model;

public final class Marker {

    private MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setMarkerOptions(MarkerOptions options) {
        this.options = options;
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
