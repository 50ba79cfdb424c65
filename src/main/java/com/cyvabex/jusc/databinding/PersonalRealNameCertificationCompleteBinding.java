package com.cyvabex.jusc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout fragment_nav_personal_real_name_certification_complete, which has the views and variables of PersonalRealNameAuthenticationComplete layout.
 */
public class PersonalRealNameCertificationCompleteBinding extends PersonalRealNameAuthenticationCompleteBindingImpl {

    public PersonalRealNameCertificationCompleteBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
