package com.cyvabex.jusc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout fragment_nav_personal_real_name_certification_face, which has the views and variables of FragmentPersonalRealNameAuthenticationFace layout.
 */
public class PersonalRealNameCertificationFaceBinding extends FragmentPersonalRealNameAuthenticationFaceBindingImpl {

    public PersonalRealNameCertificationFaceBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
