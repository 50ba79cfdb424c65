/*
 * Abstract binding for fragment_nav_real_name_authentication. It exposes the name and ID-number
 * inputs, two image views, a submit button and an included top-tag layout held as its own binding,
 * plus three variables: title, loading and submitEnabled. inflate and bind create or wrap the
 * layout with the default DataBindingComponent. Each variable has an abstract setter and a getter
 * that reads the protected field, so an implementation must store the value there for the getter
 * to report it.
 */
package com.cyvabex.jusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding of layout fragment_nav_real_name_authentication, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentNavRealNameAuthenticationBinding extends ViewDataBinding {
    /**
     * Not a view but the nested LayoutRealNameTopTagBinding of the included layout, through which
     * its own text views are reached.
     */
    @NonNull
    public final LayoutRealNameTopTagBinding clTopTag;

    @NonNull
    public final EditText etRealName;

    @NonNull
    public final TextInputLayout textInputIDNumber;

    @NonNull
    public final TextInputEditText etIDNumber;

    @NonNull
    public final ImageView ivFront;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final Button btnSubmit;

    @Bindable
    protected String mTitle;

    /**
     * Boxed Booleans, so loading and submitEnabled can be null as well as true or false; callers
     * unboxing the getter result must handle null.
     */
    @Bindable
    protected Boolean mLoading;

    @Bindable
    protected Boolean mSubmitEnabled;

    /**
     * Parameters are assigned in order; ivFront and ivBack share a type, so swapping them compiles
     * yet binds each field to the other image.
     */
    protected FragmentNavRealNameAuthenticationBinding(Object _bindingComponent, View _root, int _localFieldCount, LayoutRealNameTopTagBinding clTopTag, EditText etRealName, TextInputLayout textInputIDNumber, TextInputEditText etIDNumber, ImageView ivFront, ImageView ivBack, Button btnSubmit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clTopTag = clTopTag;
        this.etRealName = etRealName;
        this.textInputIDNumber = textInputIDNumber;
        this.etIDNumber = etIDNumber;
        this.ivFront = ivFront;
        this.ivBack = ivBack;
        this.btnSubmit = btnSubmit;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    public abstract void setLoading(@Nullable Boolean loading);

    @Nullable
    public Boolean getLoading() {
        return mLoading;
    }

    public abstract void setSubmitEnabled(@Nullable Boolean submitEnabled);

    @Nullable
    public Boolean getSubmitEnabled() {
        return mSubmitEnabled;
    }

    @NonNull
    public static FragmentNavRealNameAuthenticationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentNavRealNameAuthenticationBinding>inflateInternal(inflater, R.layout.fragment_nav_real_name_authentication, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentNavRealNameAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and false: the layout is inflated detached, without parent layout
        // parameters.
        return ViewDataBinding.<FragmentNavRealNameAuthenticationBinding>inflateInternal(inflater, R.layout.fragment_nav_real_name_authentication, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentNavRealNameAuthenticationBinding bind(@NonNull View view) {
        return (FragmentNavRealNameAuthenticationBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_nav_real_name_authentication);
    }
}
