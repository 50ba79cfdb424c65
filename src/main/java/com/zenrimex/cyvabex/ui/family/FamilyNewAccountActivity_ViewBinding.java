/*
 * Connects FamilyNewAccountActivity's view fields to the views in its layout. The constructor
 * looks up each of the five views by id in source, checks its type and assigns it to the matching
 * field, failing with the quoted field name when a view is missing. unbind releases those
 * references once.
 */
package com.zenrimex.cyvabex.ui.family;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.cyvabex.R;

public class FamilyNewAccountActivity_ViewBinding implements Unbinder {
    private FamilyNewAccountActivity target;

    public FamilyNewAccountActivity_ViewBinding(FamilyNewAccountActivity target, View source) {
        this.target = target;

        target.textInputLayoutUsername = Utils.findRequiredViewAsType(source, R.id.textInputLayout_username, "field 'textInputLayoutUsername'", TextInputLayout.class);
        target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
        target.textInputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.textInputLayout_password, "field 'textInputLayoutPassword'", TextInputLayout.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        target.btnCreateAndAdd = Utils.findRequiredViewAsType(source, R.id.btn_create_and_add, "field 'btnCreateAndAdd'", LoadingButton.class);
    }

    @Override
    public void unbind() {
        // Because target is cleared first, a second unbind returns at the null check instead of
        // touching the fields again.
        FamilyNewAccountActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.textInputLayoutUsername = null;
        target.etUsername = null;
        target.textInputLayoutPassword = null;
        target.etPassword = null;
        target.btnCreateAndAdd = null;
    }
}
