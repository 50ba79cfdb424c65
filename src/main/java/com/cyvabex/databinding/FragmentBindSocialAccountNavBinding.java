/*
 * Gives typed access to the ten views with ids in fragment_bind_social_account_nav. There are
 * three row groups, each with a LinearLayout, a ProgressBar and an arrow ImageView under matching
 * suffixes, followed by clSms, a LinearLayout with no progress bar or arrow of its own. A subclass
 * looks the views up once and passes them in. inflate builds the layout through the default
 * binding component, and bind wraps an existing tree. No layout variables are declared.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout fragment_bind_social_account_nav, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentBindSocialAccountNavBinding extends ViewDataBinding {
    /**
     * The fields come in groups of three that share a suffix: the row container, its ProgressBar
     * and its arrow. Code that switches a row between busy and idle works on the members of one
     * group.
     */
    @NonNull
    public final LinearLayout clGoogle;

    @NonNull
    public final ProgressBar pbGoogle;

    @NonNull
    public final ImageView ivArrowGoogle;

    @NonNull
    public final LinearLayout clFacebook;

    @NonNull
    public final ProgressBar pbFacebook;

    @NonNull
    public final ImageView ivArrowFacebook;

    @NonNull
    public final LinearLayout clHuawei;

    @NonNull
    public final ProgressBar pbHuawei;

    @NonNull
    public final ImageView ivArrowHuawei;

    /**
     * The last row has only a container, so it has no progress or arrow state to toggle.
     */
    @NonNull
    public final LinearLayout clSms;

    /**
     * The parameter order must match the casts of mapped slots 1 to 10 in
     * FragmentBindSocialAccountNavBindingImpl; a swap between two views of the same type would
     * compile but bind the wrong view.
     */
    protected FragmentBindSocialAccountNavBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout clGoogle, ProgressBar pbGoogle, ImageView ivArrowGoogle, LinearLayout clFacebook, ProgressBar pbFacebook, ImageView ivArrowFacebook, LinearLayout clHuawei, ProgressBar pbHuawei, ImageView ivArrowHuawei, LinearLayout clSms) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clGoogle = clGoogle;
        this.pbGoogle = pbGoogle;
        this.ivArrowGoogle = ivArrowGoogle;
        this.clFacebook = clFacebook;
        this.pbFacebook = pbFacebook;
        this.ivArrowFacebook = ivArrowFacebook;
        this.clHuawei = clHuawei;
        this.pbHuawei = pbHuawei;
        this.ivArrowHuawei = ivArrowHuawei;
        this.clSms = clSms;
    }

    /**
     * With attachToRoot true the inflated tree is added to root; a null root leaves it detached
     * without parent layout params.
     */
    @NonNull
    public static FragmentBindSocialAccountNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentBindSocialAccountNavBinding>inflateInternal(inflater, R.layout.fragment_bind_social_account_nav, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Equivalent to a null parent and false; the caller attaches the returned root view.
     */
    @NonNull
    public static FragmentBindSocialAccountNavBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentBindSocialAccountNavBinding>inflateInternal(inflater, R.layout.fragment_bind_social_account_nav, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view is expected to be the root of an inflated fragment_bind_social_account_nav tree.
     */
    public static FragmentBindSocialAccountNavBinding bind(@NonNull View view) {
        return (FragmentBindSocialAccountNavBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_bind_social_account_nav);
    }
}
