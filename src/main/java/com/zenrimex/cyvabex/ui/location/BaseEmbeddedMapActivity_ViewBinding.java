/*
 * Binds BaseEmbeddedMapActivity's views and click handlers. The constructor finds each required
 * view in source, stores it in the activity's fields, and wires the relocate and open-apps buttons
 * to onGetLocation and onShowApps. The two clickable views are kept so that unbind can remove
 * their listeners. unbind clears every binding and may run only once.
 */
package com.zenrimex.cyvabex.ui.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class BaseEmbeddedMapActivity_ViewBinding implements Unbinder {

    private BaseEmbeddedMapActivity target;

    private View mapGetLocationView;

    private View mapOpenAppsView;

    public BaseEmbeddedMapActivity_ViewBinding(BaseEmbeddedMapActivity target, View source) {
        this.target = target;

        // ButterKnife's lookups throw with the given description if a view is missing or has the
        // wrong type.
        target.currentNameTextView = Utils.findRequiredViewAsType(
                source, R.id.tv_current_name, "field 'currentNameTextView'", TextView.class);
        target.currentAddressTextView = Utils.findRequiredViewAsType(
                source, R.id.tv_current_address, "field 'currentAddressTextView'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.mapGetLocation,
                "field 'mapGetLocation' and method 'onGetLocation'");
        target.mapGetLocation = Utils.castView(
                view, R.id.mapGetLocation, "field 'mapGetLocation'", ImageView.class);
        mapGetLocationView = view;
        // Debounced listeners ignore quick repeat taps, so a double tap does not request location
        // twice or open two sheets.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGetLocation();
            }
        });
        view = Utils.findRequiredView(source, R.id.mapOpenApps,
                "field 'mapOpenApps' and method 'onShowApps'");
        target.mapOpenApps = Utils.castView(
                view, R.id.mapOpenApps, "field 'mapOpenApps'", ImageView.class);
        mapOpenAppsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowApps(v);
            }
        });
    }

    @Override
    public void unbind() {
        BaseEmbeddedMapActivity target = this.target;
        // A second call throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.currentNameTextView = null;
        target.currentAddressTextView = null;
        target.mapGetLocation = null;
        target.mapOpenApps = null;

        // The listeners are removed so the views no longer reference the activity through these
        // bindings.
        mapGetLocationView.setOnClickListener(null);
        mapGetLocationView = null;
        mapOpenAppsView.setOnClickListener(null);
        mapOpenAppsView = null;
    }
}
