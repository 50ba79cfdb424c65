package com.zenrimex.cyvabex.ui.location;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseActivity;

/**
 * Base of the screens where the user picks a location on a map. The picked point is the map
 * centre; Done returns it, and a tap on a listed place returns that place. The result carries
 * "name", "address", "latitude" and "longitude", as LocationService.parseLocation reads them.
 * Location permission is asked for on start when missing; once it is granted, onLocationReady
 * runs.
 */
public abstract class BaseMapActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Set once the user has touched the map; subclasses report camera moves only after that.
     */
    protected boolean mapTouched;

    protected abstract int getLayoutId();

    protected abstract double getCenterLatitude();

    protected abstract double getCenterLongitude();

    protected abstract void moveCamera(double latitude, double longitude, boolean animation);

    @Override
    protected int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.location);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasLocationPermission()) {
            requestLocationPermission();
        }
    }

    public String getMapName() {
        return getLogTag();
    }

    protected boolean hasLocationPermission() {
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION && hasLocationPermission()) {
            onLocationReady();
        }
    }

    /**
     * Location permission has just been granted; by default a new fix is asked for.
     */
    protected void onLocationReady() {
        refreshLocation();
    }

    protected void refreshLocation() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            returnLocation(new LocationData(null, null, getCenterLatitude(), getCenterLongitude()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (item instanceof LocationData) {
            returnLocation((LocationData) item);
        }
    }

    private void returnLocation(LocationData location) {
        Intent data = new Intent()
                .putExtra("name", location.getName())
                .putExtra("address", location.getAddress())
                .putExtra("latitude", location.getLatitude())
                .putExtra("longitude", location.getLongitude());
        setResult(RESULT_OK, data);
        finish();
    }
}
