/*
 * Wires the country row and the show-password button of BaseLoginActivity to onCountry and
 * onPasswordSwitch through debouncing click listeners, keeping both views so unbind can detach
 * them.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class BaseLoginActivity_ViewBinding implements Unbinder {
    private BaseLoginActivity target;

    private View countryRegionView;

    private View passwordSwitchView;

    /**
     * Both views are required, so a layout missing either id makes findRequiredView throw.
     */
    public BaseLoginActivity_ViewBinding(BaseLoginActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.country_region, "method 'onCountry'");
        countryRegionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCountry();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_show_password, "method 'onPasswordSwitch'");
        passwordSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPasswordSwitch(p0);
            }
        });
    }

    /**
     * Clearing target first makes a second unbind throw; removing the listeners stops the views
     * calling back into the activity.
     */
    public void unbind() {
        BaseLoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        countryRegionView.setOnClickListener(null);
        countryRegionView = null;
        passwordSwitchView.setOnClickListener(null);
        passwordSwitchView = null;
    }
}
