/*
 * Abstract binding for fragment_personal_real_name_authentication_face: the included top-tag
 * layout as a nested binding, a ProgressLoadingButton for submission and a title variable. inflate
 * and bind create or wrap the layout with the default DataBindingComponent.
 * FragmentPersonalRealNameAuthenticationFaceBindingImpl supplies setTitle, which stores mTitle,
 * marks it dirty and schedules a rebind that shows it in a text view.
 */
package com.cyvabex.jusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_personal_real_name_authentication_face, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentPersonalRealNameAuthenticationFaceBinding extends ViewDataBinding {
    /**
     * A child binding for the included layout; the subclass invalidates and executes it together
     * with this binding.
     */
    @NonNull
    public final LayoutRealNameTopTagBinding clTopTag;

    @NonNull
    public final ProgressLoadingButton submitButton;

    /**
     * Holds the last setTitle value; getTitle returns it as stored, null included.
     */
    @Bindable
    protected String mTitle;

    protected FragmentPersonalRealNameAuthenticationFaceBinding(Object _bindingComponent, View _root, int _localFieldCount, LayoutRealNameTopTagBinding clTopTag, ProgressLoadingButton submitButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clTopTag = clTopTag;
        this.submitButton = submitButton;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public static FragmentPersonalRealNameAuthenticationFaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the new view is not
        // added to it.
        return ViewDataBinding.<FragmentPersonalRealNameAuthenticationFaceBinding>inflateInternal(inflater, R.layout.fragment_personal_real_name_authentication_face, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPersonalRealNameAuthenticationFaceBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentPersonalRealNameAuthenticationFaceBinding>inflateInternal(inflater, R.layout.fragment_personal_real_name_authentication_face, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentPersonalRealNameAuthenticationFaceBinding bind(@NonNull View view) {
        return (FragmentPersonalRealNameAuthenticationFaceBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_personal_real_name_authentication_face);
    }
}
