/*
 * Declares the binding for phone_header, which has no views mapped by id and one layout variable,
 * person. getPerson returns the stored field, and setPerson is left to the implementation. Static
 * inflate and bind methods delegate to ViewDataBinding with the default component.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.model.Person;

/**
 * Binding of layout phone_header, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class PhoneHeaderBinding extends ViewDataBinding {
    /**
     * The field is null until setPerson is called, and the implementation then shows null text.
     */
    @Bindable
    protected Person mPerson;

    protected PhoneHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Implementations must store the person and schedule the view update.
     */
    public abstract void setPerson(@Nullable Person person);

    @Nullable
    public Person getPerson() {
        return mPerson;
    }

    @NonNull
    public static PhoneHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<PhoneHeaderBinding>inflateInternal(inflater, R.layout.phone_header, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PhoneHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<PhoneHeaderBinding>inflateInternal(inflater, R.layout.phone_header, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static PhoneHeaderBinding bind(@NonNull View view) {
        // The layout id lets the base class build the matching binding, which is then cast to this
        // type.
        return (PhoneHeaderBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.phone_header);
    }
}
