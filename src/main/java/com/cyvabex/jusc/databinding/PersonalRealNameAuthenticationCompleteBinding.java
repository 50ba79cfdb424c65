/*
 * Declares the binding for the completed real-name authentication layout: the included top-tag
 * binding and the confirm button as final fields, the bindable title, and static factories. A
 * subclass supplies setTitle and stores the value in the field that getTitle returns. The
 * factories either inflate the layout or bind an existing view, using the default binding
 * component.
 */
package com.cyvabex.jusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout fragment_personal_real_name_authentication_complete, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class PersonalRealNameAuthenticationCompleteBinding extends ViewDataBinding {
    @NonNull
    public final LayoutRealNameTopTagBinding clTopTag;

    @NonNull
    public final Button confirmButton;

    /**
     * Bindable makes title a property with the id BR.title, which setVariable and
     * notifyPropertyChanged use.
     */
    @Bindable
    protected String mTitle;

    /**
     * Keeps the views the subclass found. _localFieldCount is the number of observable fields the
     * binding watches, and the Impl passes 0.
     */
    protected PersonalRealNameAuthenticationCompleteBinding(Object _bindingComponent, View _root, int _localFieldCount, LayoutRealNameTopTagBinding clTopTag, Button confirmButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clTopTag = clTopTag;
        this.confirmButton = confirmButton;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        // Returns the value last given to setTitle, or null before any call.
        return mTitle;
    }

    @NonNull
    public static PersonalRealNameAuthenticationCompleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the inflated view
        // comes back unattached.
        return ViewDataBinding.<PersonalRealNameAuthenticationCompleteBinding>inflateInternal(inflater, R.layout.fragment_personal_real_name_authentication_complete, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PersonalRealNameAuthenticationCompleteBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root view gets no parent layout parameters.
        return ViewDataBinding.<PersonalRealNameAuthenticationCompleteBinding>inflateInternal(inflater, R.layout.fragment_personal_real_name_authentication_complete, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static PersonalRealNameAuthenticationCompleteBinding bind(@NonNull View view) {
        // Wraps a view already inflated from this layout instead of inflating a new one.
        return (PersonalRealNameAuthenticationCompleteBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_personal_real_name_authentication_complete);
    }
}
