/*
 * Lets the user pick a point on a full-screen map, with the device's position shown as a marker.
 * The map comes asynchronously from the layout's fragment; onMapReady wires the camera-move and
 * click listeners and jumps to the last saved location, or to a fixed fallback when none is saved.
 * Location updates start in onCreate and again in onLocationReady. The first fix is saved through
 * LocationHelper, the marker and camera move to it, and both listeners are unregistered. The
 * camera target is what getCenterLatitude and getCenterLongitude report, and taps only move the
 * camera.
 */
package com.zenrimex.cyvabex.google.location;

import com.zenrimex.cyvabex.utils.Logger;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenrimex.cyvabex.ui.location.BaseMapActivity;
import com.zenrimex.cyvabex.ui.location.LocationHelper;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtils;

public class GoogleMapActivity extends BaseMapActivity implements BaseQuickAdapter.OnItemClickListener,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnMapClickListener, OnMapReadyCallback {

    /**
     * Null until onMapReady runs; getCenterLatitude, getCenterLongitude, moveCamera and showMarker
     * all dereference it without a check.
     */
    private GoogleMap googleMap;

    private LocationManager locationManager;
    private GoogleLocationListener gpsListener;
    private GoogleLocationListener networkListener;

    /**
     * Marks the device's last known position; the camera target, not this marker, is read as the
     * picked point.
     */
    private Marker marker;

    @Override
    public String getMapName() {
        return "googleMap";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_google_map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMap();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsListener = new GoogleLocationListener();
        networkListener = new GoogleLocationListener();

        // Starts before the map exists. A fix that arrives first is still saved, the failed marker
        // update is ignored by the listener, and onMapReady later shows the saved position.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnMapClickListener(this);
        // Jumps without animation to the saved position or to the fallback.
        moveToCurrentLocation(false);
    }

    @Override
    public void onCameraMove() {
        // Called for every camera movement, including the programmatic ones from moveCamera, so
        // mapTouched is also set when no touch happened.
        mapTouched = true;
    }

    /**
     * The picked point is read from the camera when it is needed, so the end of a move needs no
     * work here.
     */
    @Override
    public void onCameraIdle() {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * A tap moves the picked point there.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        moveCamera(latLng.latitude, latLng.longitude, true);
    }

    private void initMap() {
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void moveToCurrentLocation(boolean animated) {
        // Reads back the position that the location listener last stored through LocationHelper.
        LatLng latLng = new LatLng(LocationHelper.getLastLatitude(this), LocationHelper.getLastLongitude(this));
        // Fall back to a fixed position when no location is known yet
        if (latLng.equals(new LatLng(0, 0))) latLng = new LatLng(39.904989, 116.405285);
        // The check above compares both coordinates exactly, so only a stored 0,0 gets the
        // fallback, while a point such as 0,10 is kept.
        showMarker(latLng);
        moveCamera(latLng.latitude, latLng.longitude, animated);
    }

    @Override
    protected void onLocationReady() {
        // Calls the start again; registering the same listener again replaces its earlier request,
        // and the start also covers an onCreate attempt that returned early for lack of
        // permission.
        startLocationUpdates();
    }

    @Override
    protected double getCenterLatitude() {
        // Requires onMapReady to have run.
        return googleMap.getCameraPosition().target.latitude;
    }

    @Override
    protected double getCenterLongitude() {
        return googleMap.getCameraPosition().target.longitude;
    }

    @Override
    protected void moveCamera(double latitude, double longitude, boolean animated) {
        // If building or applying the update throws, the maps library is initialised and the same
        // update is tried once more; a second failure is not caught here.
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
            if (animated) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        } catch (Exception e) {
            try {
                // If initialisation itself fails, the move is dropped without any report.
                MapsInitializer.initialize(this);
            } catch (Exception e2) {
                return;
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
            if (animated) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    private void showMarker(LatLng latLng) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.decodeResource(this, getResources(), R.drawable.ic_my_location)));
            options.position(latLng);
            marker = googleMap.addMarker(options);
            // Centres the icon on the point instead of the default bottom-centre anchor.
            marker.setAnchor(0.5f, 0.5f);
        } else {
            marker.setPosition(latLng);
        }
        marker.showInfoWindow();
    }

    private void startLocationUpdates() {
        if (!hasLocationPermission()) {
            Logger.info(getLogTag(), "start location fail, permission is not allowed");
            return;
        }

        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            return;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Asks each enabled provider for fixes at most every 1000 ms with no minimum distance.
            // If neither provider is enabled, nothing is registered.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, networkListener);
        }
    }

    private void stopLocationUpdates() {
        if (!hasLocationPermission()) {
            Logger.info(getLogTag(), "stop location fail, permission is not allowed");
            return;
        }

        if (locationManager != null) {
            try {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            } catch (Exception ignored) {
            }
        }
    }

    private class GoogleLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // The fix is saved before moving because moveToCurrentLocation reads it back from
            // LocationHelper. A null location still stops updates.
            if (location != null) {
                // The city is stored as whatever LocationHelper.getCity returns now, so only the
                // coordinates change.
                LocationHelper.saveLastLocation(GoogleMapActivity.this, location.getLatitude(), location.getLongitude(),
                        LocationHelper.getCity(GoogleMapActivity.this));
                try {
                    // Failures are ignored, for example when the map is not ready yet; onMapReady
                    // then shows the saved fix.
                    moveToCurrentLocation(true);
                } catch (Exception ignored) {
                }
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
        return "GoogleMapActivity";
    }
}
