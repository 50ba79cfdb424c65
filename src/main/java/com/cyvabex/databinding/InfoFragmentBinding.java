/*
 * Declares the binding for info_fragment. Eleven id-bearing views, among them an AvatarView, a
 * LoadingButton, a FrameLayout and a LinearLayout, are exposed as final fields. There are also
 * four layout variables: an ObservablePerson and three Booleans. Each variable has an abstract
 * setter, which the implementation uses to store the value and schedule a rebind, and a getter
 * that returns the stored field. Static inflate and bind methods create or wrap the view tree
 * through DataBindingUtil's default component.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zenrimex.cyvabex.ui.infocard.InfoFragment;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;

/**
 * Binding of layout info_fragment, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class InfoFragmentBinding extends ViewDataBinding {
    @NonNull
    public final AvatarView ivAvatar;

    @NonNull
    public final TextView btnCopyUid;

    @NonNull
    public final FrameLayout flContent;

    @NonNull
    public final LoadingButton btnPrimary;

    @NonNull
    public final ImageView ivMore;

    @NonNull
    public final LinearLayout layoutPhone;

    @NonNull
    public final TextView btnCall;

    @NonNull
    public final TextView btnDeleteChat;

    @NonNull
    public final TextView btnAudioCall;

    @NonNull
    public final TextView btnVideoCall;

    @NonNull
    public final TextView btnMessage;

    /**
     * Set by setPerson and stored without registering for its change notifications, so changes
     * inside the person do not mark the binding dirty.
     */
    @Bindable
    protected InfoFragment.ObservablePerson mPerson;

    /**
     * The three Boolean variables are boxed and may be null. Nothing in this class converts them
     * to primitives.
     */
    @Bindable
    protected Boolean mShowFriendFunctions;

    @Bindable
    protected Boolean mFriendRequestFlag;

    @Bindable
    protected Boolean mIsFriendRequest;

    /**
     * Fields are assigned in a different order than the parameters, which has no effect because
     * each assignment is independent. The implementation passes 0 observed fields.
     */
    protected InfoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarView ivAvatar, TextView btnCopyUid, FrameLayout flContent, LoadingButton btnPrimary, ImageView ivMore, LinearLayout layoutPhone, TextView btnCall, TextView btnDeleteChat, TextView btnAudioCall, TextView btnVideoCall, TextView btnMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivMore = ivMore;
        this.layoutPhone = layoutPhone;
        this.btnCall = btnCall;
        this.btnDeleteChat = btnDeleteChat;
        this.btnAudioCall = btnAudioCall;
        this.btnVideoCall = btnVideoCall;
        this.btnMessage = btnMessage;
        this.ivAvatar = ivAvatar;
        this.btnCopyUid = btnCopyUid;
        this.flContent = flContent;
        this.btnPrimary = btnPrimary;
    }

    /**
     * Implementations store the value in mFriendRequestFlag, set its dirty bit and request a
     * rebind.
     */
    public abstract void setFriendRequestFlag(@Nullable Boolean friendRequestFlag);

    @Nullable
    public Boolean getFriendRequestFlag() {
        // Returns the last value set, or null if none was.
        return mFriendRequestFlag;
    }

    /**
     * Same contract as setFriendRequestFlag, applied to mIsFriendRequest.
     */
    public abstract void setIsFriendRequest(@Nullable Boolean isFriendRequest);

    @Nullable
    public Boolean getIsFriendRequest() {
        return mIsFriendRequest;
    }

    /**
     * Takes the person object as given. Null is accepted.
     */
    public abstract void setPerson(@Nullable InfoFragment.ObservablePerson person);

    @Nullable
    public InfoFragment.ObservablePerson getPerson() {
        return mPerson;
    }

    /**
     * Same contract as the other setters, applied to mShowFriendFunctions.
     */
    public abstract void setShowFriendFunctions(@Nullable Boolean showFriendFunctions);

    @Nullable
    public Boolean getShowFriendFunctions() {
        return mShowFriendFunctions;
    }

    @NonNull
    public static InfoFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is false, root only supplies layout parameters and the view stays
        // detached.
        return ViewDataBinding.<InfoFragmentBinding>inflateInternal(inflater, R.layout.info_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static InfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<InfoFragmentBinding>inflateInternal(inflater, R.layout.info_fragment, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static InfoFragmentBinding bind(@NonNull View view) {
        // The view must be the root of an info_fragment hierarchy for the cast to hold.
        return (InfoFragmentBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.info_fragment);
    }
}
