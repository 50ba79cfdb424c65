/*
 * Shows a given place on an embedded map and, when asked, the device's own position. The map
 * arrives asynchronously: initMap asks the layout's map fragment for it, and onMapReady stores it
 * in googleMap and then calls showLocation, so the marker and camera methods have a map to draw
 * on. requestLocation registers one listener with the GPS provider and one with the network
 * provider. The first fix from either provider moves the location marker, also moves the camera if
 * locationRequested is set, and then unregisters both listeners; onPause unregisters them too.
 */
package com.zenrimex.cyvabex.google.location;

import com.zenrimex.cyvabex.utils.Logger;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenrimex.cyvabex.ui.location.BaseEmbeddedMapActivity;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtils;

public class EmbeddedGoogleMapActivity extends BaseEmbeddedMapActivity implements OnMapReadyCallback {
    /**
     * Null until onMapReady runs; getCenterLatitude and getCenterLongitude check for that, while
     * the marker and camera methods assume it is set.
     */
    private GoogleMap googleMap;

    private LocationManager locationManager;
    /**
     * Each provider gets its own listener instance, and stopLocationUpdates removes both
     * instances.
     */
    private EmbeddedLocationListener gpsListener;
    private EmbeddedLocationListener networkListener;

    private Marker locationMarker;

    public String getMapName() {
        return "embeddedGoogleMap";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_embedded_google_map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMap();

        // Only the service is fetched here; no updates are requested until requestLocation is
        // called.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsListener = new EmbeddedLocationListener();
        networkListener = new EmbeddedLocationListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop on pause and start again only when requestLocation is called.
        stopLocationUpdates();
    }

    @Override
    protected void requestLocation() {
        startLocationUpdates();
    }

    @Override
    protected void centerMap(double latitude, double longitude) {
        // This pin is added on each call with no reference kept, unlike the single reused marker
        // in markLocation; zIndex 10 draws it above markers left at the default of 0.
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.decodeResource(this, getResources(), R.drawable.ic_location_pin)));
        options.position(new LatLng(latitude, longitude));
        options.zIndex(10.0f);
        googleMap.addMarker(options).showInfoWindow();
    }

    @Override
    protected void markLocation(double latitude, double longitude) {
        // The my-location marker is created on the first call and only repositioned afterwards, so
        // repeated fixes move one marker instead of adding more.
        if(locationMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.decodeResource(this, getResources(), R.drawable.ic_my_location)));
            options.position(new LatLng(latitude, longitude));
            locationMarker = googleMap.addMarker(options);
            // Centres the icon on the point instead of the default bottom-centre anchor.
            locationMarker.setAnchor(0.5f, 0.5f);
        } else {
            locationMarker.setPosition(new LatLng(latitude, longitude));
        }
        locationMarker.showInfoWindow();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // showLocation runs only after googleMap is assigned, so whatever it triggers finds the
        // map set.
        showLocation();
    }

    private void initMap() {
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back later, not during this call, so googleMap is still null when
        // onCreate returns.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected double getCenterLatitude() {
        // Before the map is ready, the base class value is used instead of the camera target.
        if (googleMap != null) return googleMap.getCameraPosition().target.latitude;
        return super.getCenterLatitude();
    }

    @Override
    protected double getCenterLongitude() {
        if (googleMap != null) return googleMap.getCameraPosition().target.longitude;
        return super.getCenterLongitude();
    }

    @Override
    protected void moveCamera(double latitude, double longitude, boolean animated) {
        // Always uses zoom level 16, whatever the current zoom is.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
        if(animated) {
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    private void startLocationUpdates() {
        if (!canLocate()) {
            Logger.info(getLogTag(), "start location fail, permission is not allowed");
            return;
        }

        // Fetched again in case the service was not available in onCreate; if it is still null, no
        // updates start.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            return;
        }
        // Each enabled provider is asked for fixes at most every 1000 ms with no minimum distance;
        // if neither provider is enabled, nothing is registered and nothing is reported.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, networkListener);
        }
    }

    private void stopLocationUpdates() {
        if (!canLocate()) {
            Logger.info(getLogTag(), "stop location fail, permission is not allowed");
            return;
        }

        if (locationManager != null) {
            try {
                // Both listeners are removed even if only one was registered; any exception from
                // removeUpdates is discarded.
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            } catch (Exception ignored) {
            }
        }
    }

    private class EmbeddedLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            try {
                // Exceptions are swallowed, including the NullPointerException raised when a fix
                // arrives before onMapReady. Updates still stop afterwards, so such a fix is not
                // shown.
                markLocation(location.getLatitude(), location.getLongitude());
                // The camera follows the fix only when the base class's locationRequested flag is
                // set; otherwise only the marker moves.
                if (locationRequested) moveCamera(location.getLatitude(), location.getLongitude(), true);
            } catch (Exception ignored) {
            }
            // A single fix is enough, stop listening afterwards
            stopLocationUpdates();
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

    @Override
    public String getLogTag() {
        return "EmbeddedGoogleMapActivity";
    }

    protected boolean isSearchEnabled() {
        return false;
    }
}
