/*
 * Abstract binding for sign_up_add_contacts: a title, a subtitle, two recycler views, a continue
 * text view and the footerEnabled variable. inflate and bind create or wrap the layout with the
 * default DataBindingComponent. The protected constructor stores the views in the order given. The
 * subclass implements setFooterEnabled, whose stored value getFooterEnabled returns.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvabex.R;

/**
 * Binding of layout sign_up_add_contacts (also fragment_sign_up_invite_contacts), in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class SignUpAddContactsBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvSubTitle;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RecyclerView rvContacts;

    @NonNull
    public final TextView tvContinue;

    /**
     * A boxed Boolean so it can be null; SignUpAddContactsBindingImpl treats null like false,
     * leaving tvContinue visible.
     */
    @Bindable
    protected Boolean mFooterEnabled;

    /**
     * The two RecyclerView parameters sit next to each other, so swapping recyclerView and
     * rvContacts would still compile but bind each field to the other list.
     */
    protected SignUpAddContactsBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvTitle, TextView tvSubTitle, RecyclerView recyclerView, RecyclerView rvContacts, TextView tvContinue) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvTitle = tvTitle;
        this.tvSubTitle = tvSubTitle;
        this.recyclerView = recyclerView;
        this.rvContacts = rvContacts;
        this.tvContinue = tvContinue;
    }

    public abstract void setFooterEnabled(@Nullable Boolean footerEnabled);

    @Nullable
    public Boolean getFooterEnabled() {
        return mFooterEnabled;
    }

    @NonNull
    public static SignUpAddContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<SignUpAddContactsBinding>inflateInternal(inflater, R.layout.sign_up_add_contacts, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SignUpAddContactsBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and false: the layout is inflated detached, ready for the caller to add it.
        return ViewDataBinding.<SignUpAddContactsBinding>inflateInternal(inflater, R.layout.sign_up_add_contacts, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static SignUpAddContactsBinding bind(@NonNull View view) {
        return (SignUpAddContactsBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.sign_up_add_contacts);
    }
}
