/*
 * Base screen that shows one LocationData on an embedded map. It displays the place's name and
 * address, a relocate button, and a sheet for opening the place in installed map apps. start
 * stores the data in the intent under "extra_data"; onCreate reads it in initViews before
 * bindLocationInfo fills the text views from it. Subclasses supply the map through
 * requestLocation, centerMap, moveCamera and markLocation, and supply the layout through
 * getLayoutId. onActivityResult chains two request codes: an OK result for code 1 opens the
 * location settings under code 2, and coming back from those with GPS on calls requestLocation.
 */
package com.zenrimex.cyvabex.ui.location;

import com.zenrimex.cyvabex.Permissions;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.LocationService;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.SnackbarHelper;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

public abstract class BaseEmbeddedMapActivity extends BaseActivity {

    @BindView(R.id.tv_current_name)
    TextView currentNameTextView;
    @BindView(R.id.tv_current_address)
    TextView currentAddressTextView;
    @BindView(R.id.mapGetLocation)
    ImageView mapGetLocation;
    @BindView(R.id.mapOpenApps)
    ImageView mapOpenApps;

    /**
     * Both flags are set once in initViews; onShowApps uses them to choose which rows to show.
     */
    private boolean hasGaodeMap;
    private boolean hasGoogleMap;
    private LocationData locationData;

    /**
     * Set to true by the relocate button just before requestLocation runs; nothing in this class
     * resets it.
     */
    protected boolean locationRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindLocationInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is checked before resultCode, so after the settings screen only the GPS state
        // decides whether location is requested.
        if (requestCode == 2 && LocationService.isGpsEnabled(this)) {
            requestLocation();
            return;
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 1) {
            LocationService.openLocationSettings(this, 2);
        }
    }

    private void initViews() {
        //noinspection ConstantConditions
        locationData = getIntent().getParcelableExtra("extra_data");
        hasGaodeMap = LocationHelper.get(this).isGaodeMapInstalled();
        hasGoogleMap = LocationHelper.get(this).isGoogleMapInstalled();
        // Both buttons get icons tinted in the theme colour; the relocate button also gets a fixed
        // background colour.
        mapGetLocation.setImageDrawable(DrawableUtils.tintDrawableCopy(
                AppCompatResources.getDrawable(this, R.drawable.ic_relocation),
                ThemeDrawables.getThemeColor(this)));
        ViewTintUtils.applyBackground(mapGetLocation, ContextCompat.getColor(this,
                R.color.get_location_background_color));
        mapOpenApps.setImageDrawable(DrawableUtils.tintDrawableCopy(
                AppCompatResources.getDrawable(this, R.drawable.ic_location_route),
                ThemeDrawables.getThemeColor(this)));
    }

    private void bindLocationInfo() {
        setTitle(locationData.getName());
        currentNameTextView.setText(locationData.getName());
        // An empty or null address hides the address line and clears its text.
        if (!TextUtils.isEmpty(locationData.getAddress())) {
            currentAddressTextView.setText(locationData.getAddress());
            currentAddressTextView.setVisibility(View.VISIBLE);
        } else {
            currentAddressTextView.setText(null);
            currentAddressTextView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.mapGetLocation)
    void onGetLocation() {
        locationRequested = true;
        requestLocation();
    }

    @OnClick(R.id.mapOpenApps)
    void onShowApps(View view) {
        // If neither map app was found, only a snackbar appears. Otherwise the sheet's rows are
        // looked up and null-checked, and each row shows only when its app was found.
        if (!hasGaodeMap && !hasGoogleMap) {
            SnackbarHelper.show(view, R.string.No_application_found_to_handle_this_action);
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.choose_map_app);
        dialog.show();

        TextView hasGoogle = dialog.findViewById(R.id.has_google);
        TextView hasGaode = dialog.findViewById(R.id.has_gaode);
        if (hasGaode != null) {
            hasGaode.setOnClickListener(this::openInGaode);
            hasGaode.setVisibility(hasGaodeMap ? View.VISIBLE : View.GONE);
        }
        if (hasGoogle != null) {
            hasGoogle.setOnClickListener(this::openInGoogle);
            hasGoogle.setVisibility(hasGoogleMap ? View.VISIBLE : View.GONE);
        }
    }

    private void openInGaode(View view) {
        // Passes the stored coordinates and the name currently shown in the text view.
        LocationHelper.get(this).openGaodeMap(this,
                getLatitude(), getLongitude(), currentNameTextView.getText().toString());
    }

    private void openInGoogle(View view) {
        LocationHelper.get(this).openGoogleMap(this,
                getLatitude(), getLongitude(), currentNameTextView.getText().toString());
    }

    public static void start(Context context, Class<?> cls, LocationData data) {
        Intent intent = new Intent(context, cls)
                .putExtra("extra_data", data);
        context.startActivity(intent);
    }

    protected abstract void requestLocation();

    /**
     * Centres the map, then moves the camera to the stored location without animation.
     */
    protected void showLocation() {
        centerMap(locationData.getLatitude(), locationData.getLongitude());
        moveCamera(locationData.getLatitude(), locationData.getLongitude(), false);
    }

    protected abstract void centerMap(double latitude, double longitude);

    protected abstract void moveCamera(double latitude, double longitude, boolean animation);

    protected abstract void markLocation(double latitude, double longitude);

    @Override
    protected boolean hasStatusBarColor() {
        return false;
    }

    /**
     * Subclasses override this; the default 0 is what getLayoutResId passes on.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    protected boolean canLocate() {
        // Location is allowed only outside kids mode and only when both fine and coarse location
        // permissions are granted.
        return !App.isKidsMode()
                && Permissions.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && Permissions.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected double getLatitude() {
        return locationData.getLatitude();
    }

    protected double getLongitude() {
        return locationData.getLongitude();
    }

    /**
     * The centre of the map as far as this class knows it: the shown location.
     */
    protected double getCenterLatitude() {
        return getLatitude();
    }

    /**
     * Returns the shown longitude, matching getCenterLatitude.
     */
    protected double getCenterLongitude() {
        return getLongitude();
    }

    @Override
    public String getLogTag() {
        return "BaseEmbeddedMapActivity";
    }
}
