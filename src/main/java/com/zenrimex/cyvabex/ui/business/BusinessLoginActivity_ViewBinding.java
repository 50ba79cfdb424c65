/*
 * Connects BusinessLoginActivity to its layout by finding the four input views and the login
 * button and assigning them to the activity's fields. It routes button clicks to onBusinessLogin,
 * and unbind clears the fields.
 */
package com.zenrimex.cyvabex.ui.business;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.cyvabex.R;

public class BusinessLoginActivity_ViewBinding implements Unbinder {
    private BusinessLoginActivity target;

    private View loginButtonView;

    public BusinessLoginActivity_ViewBinding(BusinessLoginActivity target, View source) {
        this.target = target;

        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
        target.textInputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.textInputLayout_password, "field 'textInputLayoutPassword'", TextInputLayout.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        target.etRouter = Utils.findRequiredViewAsType(source, R.id.et_router, "field 'etRouter'", EditText.class);

        // The button is looked up once, then serves both as the btnLogin field and as the click
        // source.
        View view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onBusinessLogin'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", LoadingButton.class);
        loginButtonView = view;
        // DebouncingOnClickListener drops a click that follows another too closely, which keeps a
        // double tap from starting two login chains.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBusinessLogin();
            }
        });
    }

    @Override
    public void unbind() {
        BusinessLoginActivity target = this.target;
        // A second unbind throws, because target was nulled by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.etAccount = null;
        target.textInputLayoutPassword = null;
        target.etPassword = null;
        target.etRouter = null;
        target.btnLogin = null;

        loginButtonView = null;
    }
}
