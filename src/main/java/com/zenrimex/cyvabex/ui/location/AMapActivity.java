/*
 * Shows an AMap map with two markers: one at the last saved device location and one that follows
 * the camera centre. It also publishes the map centre on the RxBus once the user has touched the
 * map. onCreate builds the map before placing the location marker, because both markers are added
 * to that map. Registering as the map's location source makes the map call activate, which builds
 * a location client that asks for a single fix. Each successful fix is saved through
 * LocationHelper and re-centres the map on it. Camera moves drag the centre marker along, and
 * camera stops post a LocationChangedEvent only after onTouch has set mapTouched.
 */
package com.zenrimex.cyvabex.ui.location;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.lib.R;
import com.cyvabex.ui.BitmapLoader;

public class AMapActivity extends BaseMapActivity implements AMapLocationListener,
        AMap.OnCameraChangeListener, AMap.OnMapTouchListener,
        LocationSource, BaseQuickAdapter.OnItemClickListener {

    /**
     * Taken from the fragment in initMap; every camera and marker method reads it, so initMap must
     * run before them.
     */
    private AMap map;
    /**
     * Created in activate and released in deactivate or onDestroy; while it is null,
     * refreshLocation does nothing.
     */
    private AMapLocationClient locationClient;

    /**
     * Marker at the last saved location, created on first use and afterwards only moved.
     */
    private Marker oldMarker;
    /**
     * Marker that tracks the camera target, created with z-index 10.
     */
    private Marker newMarker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_amap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMap();
        showCurrentLocation(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees the client before dropping the reference; the null check covers runs
        // where activate never created one.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapContainer);
        map = mapFragment.getMap();
        // Hides the built-in location button and zoom controls, keeps the map centre fixed during
        // pinch zoom, and lifts the logo 12 dp from the bottom.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setGestureScaleByMapCenter(true);
        map.getUiSettings().setLogoBottomMargin(DensityUtils.dpToPx(this, 12.0F));
        map.setLocationSource(this); // 设置定位监听
        map.setMyLocationEnabled(true); // 显示定位层并可触发定位
        map.setOnCameraChangeListener(this);
        map.setOnMapTouchListener(this);
    }

    /**
     * 显示上次定位的位置(地图中心点)
     *
     * @param animation {@code true}带动画;{@code false}不带动画
     */
    private void showCurrentLocation(boolean animation) {
        LatLng current = new LatLng(LocationHelper.getLastLatitude(this),
                LocationHelper.getLastLongitude(this));
        // A saved position of exactly (0, 0) is taken to mean nothing was saved yet, and a fixed
        // coordinate is used instead.
        if (current.equals(new LatLng(0, 0))) {
            current = new LatLng(39.904989, 116.405285);
        }
        // The location marker is placed before the camera moves; with animation false the view
        // jumps straight there at zoom 16.
        updateOldMarker(current);
        moveCamera(current.latitude, current.longitude, animation);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 12 hands over to requestLocationPermission without showing anything; any
        // other non-zero code is dropped silently.
        if (aMapLocation.getErrorCode() == 12) {
            requestLocationPermission();
            return;
        }
        if (aMapLocation.getErrorCode() != 0) {
            return;
        }
        // Saving must happen first, because showCurrentLocation reads the position back from
        // LocationHelper; the result is an animated move to the new fix.
        LocationHelper.saveLastLocation(this,
                aMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getCity());
        showCurrentLocation(true);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Without permission no client is created, so later refreshLocation calls do nothing.
        if (!hasLocationPermission()) {
            Logger.error(getLogTag(), "start location fail, permission is not allowed");
            return;
        }

        // A client is built only once, in high-accuracy mode with addresses, no mock positions,
        // cached fixes allowed, one fix per start and a 2000 ms interval.
        if (locationClient == null) {
            AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
            locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClientOption.setNeedAddress(true);
            locationClientOption.setMockEnable(false);
            locationClientOption.setLocationCacheEnable(true);
            locationClientOption.setOnceLocation(true);
            locationClientOption.setInterval(2000);
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(this);
            locationClient.setLocationOption(locationClientOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        if (!hasLocationPermission()) {
            Logger.error(getLogTag(), "stop location fail, permission is not allowed");
            return;
        }
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    protected void refreshLocation() {
        // Starts the existing single-fix client again to get one more fix.
        if (locationClient == null) {
            return;
        }
        locationClient.startLocation();
    }

    @Override
    protected double getCenterLatitude() {
        // Read from the live camera target, so the value follows user panning rather than the
        // saved location.
        return map.getCameraPosition().target.latitude;
    }

    @Override
    protected double getCenterLongitude() {
        return map.getCameraPosition().target.longitude;
    }

    @Override
    protected void moveCamera(double latitude, double longitude, boolean animation) {
        // Every move uses zoom 16; animation true glides there, false jumps.
        final int zoom = 16;
        CameraUpdate update = CameraUpdateFactory.
                newLatLngZoom(new LatLng(latitude, longitude), zoom);
        if (animation) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Called repeatedly while the camera moves, so the new marker stays on the centre during
        // panning.
        updateNewMarker(cameraPosition.target);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Moves made before the first touch, such as the start-up move from onCreate, post
        // nothing; the event carries null name and address plus the target coordinates.
        if (!mapTouched) {
            return;
        }
        RxBus.getInstance().post(new LocationChangedEvent(null, null,
                cameraPosition.target.latitude, cameraPosition.target.longitude));
    }

    @Override
    public void onTouch(MotionEvent event) {
        mapTouched = true;
    }

    /**
     * 更新固定的marker
     *
     * @param latLng marker位置
     */
    private void updateNewMarker(LatLng latLng) {
        MarkerOptions options;
        // The first call builds the marker with its icon, period 1 and z-index 10; later calls
        // reuse the marker's own options with only the position changed.
        if (newMarker == null) {
            options = new MarkerOptions();
            Bitmap bitmap = BitmapLoader.decodeResource(this,
                    getResources(), R.drawable.ic_location_new_markicon);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            options.position(latLng);
            options.period(1);
            options.zIndex(10);
            newMarker = map.addMarker(options);
        } else {
            options = newMarker.getOptions().position(latLng);
        }
        newMarker.setMarkerOptions(options);
        newMarker.showInfoWindow();
    }

    /**
     * 更新当前的位置
     *
     * @param latLng 当前位置
     */
    private void updateOldMarker(LatLng latLng) {
        MarkerOptions options;
        // Same pattern as updateNewMarker, except that this icon is anchored at its centre.
        if (oldMarker == null) {
            options = new MarkerOptions();
            Bitmap bitmap = BitmapLoader.decodeResource(this,
                    getResources(), R.drawable.ic_location_old_markicon);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            options.position(latLng);
            oldMarker = map.addMarker(options);
            oldMarker.setAnchor(0.5f, 0.5f);
        } else {
            options = oldMarker.getOptions().position(latLng);
        }
        oldMarker.setMarkerOptions(options);
        oldMarker.showInfoWindow();
    }

    @Override
    public String getLogTag() {
        return "AMapActivity";
    }
}
