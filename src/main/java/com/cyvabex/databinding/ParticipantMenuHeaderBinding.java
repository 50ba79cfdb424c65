/*
 * Declares the binding type for the participant_menu_header layout, with its avatar and name
 * views. Static inflate and bind methods delegate to ViewDataBinding with the default binding
 * component, which builds the matching implementation.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * Binding of layout participant_menu_header, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ParticipantMenuHeaderBinding extends ViewDataBinding {
    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final TextView name;

    /**
     * The views come from the implementation's constructor, which finds them in the inflated
     * hierarchy; the field count is passed on to the base class unchanged.
     */
    protected ParticipantMenuHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatar, TextView name) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.name = name;
    }

    @NonNull
    public static ParticipantMenuHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ParticipantMenuHeaderBinding>inflateInternal(inflater, R.layout.participant_menu_header, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ParticipantMenuHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a parent and is not
        // attached to anything.
        return ViewDataBinding.<ParticipantMenuHeaderBinding>inflateInternal(inflater, R.layout.participant_menu_header, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ParticipantMenuHeaderBinding bind(@NonNull View view) {
        // The layout id lets the base class match the view to this binding type, and the result is
        // cast to it.
        return (ParticipantMenuHeaderBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.participant_menu_header);
    }
}
