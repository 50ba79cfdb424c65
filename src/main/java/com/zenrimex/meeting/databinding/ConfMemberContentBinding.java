/*
 * Gives typed access to the conf_member_content layout. It holds a LinearLayout and a Button as
 * final fields, plus one layout variable of type ConfMemberActivity.ConfMemberState. Callers get
 * an instance from inflate or bind, which both use the default binding component. They then pass
 * the state to setState, which is left abstract here and implemented by the Impl class.
 */
package com.zenrimex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.conf.member.ConfMemberActivity;

/**
 * Binding of layout conf_member_content, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ConfMemberContentBinding extends ViewDataBinding {
    /**
     * Set once in the constructor from views that were already located, and never reassigned.
     */
    @NonNull
    public final LinearLayout clContent;

    @NonNull
    public final Button btnFetch;

    /**
     * The last state passed to setState. It stays null until a state is set, and getState returns
     * it unchanged.
     */
    @Bindable
    protected ConfMemberActivity.ConfMemberState mState;

    /**
     * _localFieldCount goes straight to the base class and tells it how many observable sources
     * may be registered.
     */
    protected ConfMemberContentBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout clContent, Button btnFetch) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clContent = clContent;
        this.btnFetch = btnFetch;
    }

    /**
     * Declared abstract. Storing, observing and scheduling a rebind happen in the implementing
     * class.
     */
    public abstract void setState(@Nullable ConfMemberActivity.ConfMemberState state);

    @Nullable
    public ConfMemberActivity.ConfMemberState getState() {
        return mState;
    }

    /**
     * With attachToRoot true, the inflated tree is added to root at once.
     */
    @NonNull
    public static ConfMemberContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ConfMemberContentBinding>inflateInternal(inflater, R.layout.conf_member_content, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Same as the three-argument form with no parent and no attaching, so the caller must place
     * getRoot() in a view hierarchy.
     */
    @NonNull
    public static ConfMemberContentBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ConfMemberContentBinding>inflateInternal(inflater, R.layout.conf_member_content, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * For a view already inflated from conf_member_content. The result is cast to this type.
     */
    public static ConfMemberContentBinding bind(@NonNull View view) {
        return (ConfMemberContentBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.conf_member_content);
    }
}
