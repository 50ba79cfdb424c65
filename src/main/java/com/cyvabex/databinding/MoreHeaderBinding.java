/*
 * Declares the binding for more_header: one id-bearing ImageView as a final field, and four layout
 * variables, three Strings and a Boolean. Each variable has an abstract setter for an
 * implementation to store the value and request a rebind, and a getter that returns the stored
 * field. Static inflate and bind methods create or wrap the view tree through DataBindingUtil's
 * default component.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout more_header, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class MoreHeaderBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivShareCard;

    @Bindable
    protected String mDisplayName;

    @Bindable
    protected String mNickname;

    @Bindable
    protected String mCyvaBexId;

    /**
     * A boxed Boolean, so null is a state distinct from false.
     */
    @Bindable
    protected Boolean mIsGroup;

    /**
     * _localFieldCount is the number of observable fields the implementation tracks, forwarded to
     * ViewDataBinding.
     */
    protected MoreHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivShareCard) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivShareCard = ivShareCard;
    }

    /**
     * Implementations store the value in mDisplayName and request a rebind. The other three
     * setters follow the same pattern for their own fields.
     */
    public abstract void setDisplayName(@Nullable String displayName);

    @Nullable
    public String getDisplayName() {
        return mDisplayName;
    }

    public abstract void setNickname(@Nullable String nickname);

    @Nullable
    public String getNickname() {
        return mNickname;
    }

    public abstract void setCyvaBexId(@Nullable String cyvaBexId);

    @Nullable
    public String getCyvaBexId() {
        return mCyvaBexId;
    }

    public abstract void setIsGroup(@Nullable Boolean isGroup);

    @Nullable
    public Boolean getIsGroup() {
        return mIsGroup;
    }

    @NonNull
    public static MoreHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is false, root only supplies layout parameters.
        return ViewDataBinding.<MoreHeaderBinding>inflateInternal(inflater, R.layout.more_header, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MoreHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<MoreHeaderBinding>inflateInternal(inflater, R.layout.more_header, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static MoreHeaderBinding bind(@NonNull View view) {
        // The view must be the root of a more_header hierarchy for the cast to hold.
        return (MoreHeaderBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.more_header);
    }
}
