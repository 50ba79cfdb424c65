/*
 * Shows a shared location on an AMap map and, on request, the user's own position. onCreate takes
 * the map from the layout's SupportMapFragment before showLocation runs. requestLocation lazily
 * builds one client that gives a single fix per call. onLocationChanged saves each good fix, moves
 * the own-position dot and, when locationRequested is set, animates the camera there. onDestroy
 * stops and releases the client.
 */
package com.zenrimex.cyvabex.ui.location;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapLoader;

/**
 * Shows one shared location on an AMap map: a pin at the location, and a dot at the user's own
 * position once it is asked for.
 */
public class EmbeddedAMapActivity extends BaseEmbeddedMapActivity implements AMapLocationListener {

    private AMap map;
    private AMapLocationClient locationClient;
    /**
     * The own-position dot; null until the first markLocation call creates it, and reused after
     * that.
     */
    private Marker locationMarker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_embedded_amap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapContainer);
        map = mapFragment.getMap();
        map.getUiSettings().setZoomControlsEnabled(false);
        showLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            // Nulled so that a later requestLocation builds a fresh client instead of using the
            // destroyed one.
            locationClient = null;
        }
    }

    /**
     * One fix per request; without permission nothing is asked.
     */
    @Override
    protected void requestLocation() {
        if (!canLocate()) {
            return;
        }
        // The client and its options are built once and reused for every later request.
        if (locationClient == null) {
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // The address is needed so that the fix carries the city that onLocationChanged saves.
            option.setNeedAddress(true);
            option.setOnceLocation(true);
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(this);
            locationClient.setLocationOption(option);
        }
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A non-zero error code means the fix failed, so that result is dropped without touching
        // the saved position or the dot.
        if (location.getErrorCode() != 0) {
            return;
        }
        LocationHelper.saveLastLocation(this, location.getLatitude(), location.getLongitude(), location.getCity());
        markLocation(location.getLatitude(), location.getLongitude());
        // The camera follows the fix only when locationRequested is set; otherwise only the dot
        // and the saved position change.
        if (locationRequested) {
            moveCamera(location.getLatitude(), location.getLongitude(), true);
        }
    }

    @Override
    protected void centerMap(double latitude, double longitude) {
        MarkerOptions options = new MarkerOptions();
        Bitmap bitmap = BitmapLoader.decodeResource(this, getResources(), R.drawable.ic_location_pin);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        options.position(new LatLng(latitude, longitude));
        // A z-index of 10 draws the pin above markers that have a lower one.
        options.zIndex(10);
        map.addMarker(options).showInfoWindow();
    }

    @Override
    protected void moveCamera(double latitude, double longitude, boolean animation) {
        // Zoom level 16 is applied on every move, so any zoom the user chose is reset.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
        if (animation) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    @Override
    protected void markLocation(double latitude, double longitude) {
        MarkerOptions options;
        if (locationMarker == null) {
            options = new MarkerOptions();
            Bitmap bitmap = BitmapLoader.decodeResource(this, getResources(), R.drawable.ic_my_location);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            options.position(new LatLng(latitude, longitude));
            locationMarker = map.addMarker(options);
            // Centres the icon on the position.
            locationMarker.setAnchor(0.5f, 0.5f);
        } else {
            // Later fixes reuse the marker's own options with only the position changed.
            options = locationMarker.getOptions().position(new LatLng(latitude, longitude));
        }
        locationMarker.setMarkerOptions(options);
        locationMarker.showInfoWindow();
    }

    @Override
    public String getLogTag() {
        return "EmbeddedAMapActivity";
    }
}
