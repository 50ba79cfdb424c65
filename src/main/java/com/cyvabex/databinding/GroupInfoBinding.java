/*
 * Declares the binding for group_info: nine id-bearing TextViews as final fields, plus one layout
 * variable, an ObservableGroup held in mGroup. The group is set through the abstract setGroup,
 * which the implementation uses to register for change notifications and schedule a rebind.
 * getGroup only returns the last stored value. The static inflate and bind methods create or wrap
 * the view tree through DataBindingUtil's default component.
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
import com.cyvabex.R;
import com.zenrimex.cyvabex.ui.infocard.GroupInfoFragment;

/**
 * Binding of layout group_info, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class GroupInfoBinding extends ViewDataBinding {
    @NonNull
    public final TextView chat;

    @NonNull
    public final TextView memberList;

    @NonNull
    public final TextView inviteMembers;

    @NonNull
    public final TextView inviteFriends;

    @NonNull
    public final TextView shareCard;

    @NonNull
    public final TextView more;

    @NonNull
    public final TextView transferOwner;

    @NonNull
    public final TextView deleteChat;

    @NonNull
    public final TextView dissolve;

    @Bindable
    protected GroupInfoFragment.ObservableGroup mGroup;

    /**
     * The implementation passes 1 as _localFieldCount because it observes the group object in slot
     * 0.
     */
    protected GroupInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView chat, TextView memberList, TextView inviteMembers, TextView inviteFriends, TextView shareCard, TextView more, TextView transferOwner, TextView deleteChat, TextView dissolve) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chat = chat;
        this.memberList = memberList;
        this.inviteMembers = inviteMembers;
        this.inviteFriends = inviteFriends;
        this.shareCard = shareCard;
        this.more = more;
        this.transferOwner = transferOwner;
        this.deleteChat = deleteChat;
        this.dissolve = dissolve;
    }

    /**
     * Implementations store the value in mGroup and request a rebind. Null is accepted.
     */
    public abstract void setGroup(@Nullable GroupInfoFragment.ObservableGroup group);

    @Nullable
    public GroupInfoFragment.ObservableGroup getGroup() {
        // Returns the field as last set, or null before any setGroup call.
        return mGroup;
    }

    @NonNull
    public static GroupInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates group_info. When attachToRoot is false, the parent only supplies layout
        // parameters.
        return ViewDataBinding.<GroupInfoBinding>inflateInternal(inflater, R.layout.group_info, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static GroupInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<GroupInfoBinding>inflateInternal(inflater, R.layout.group_info, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static GroupInfoBinding bind(@NonNull View view) {
        // Wraps a view that is already the root of a group_info hierarchy.
        return (GroupInfoBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.group_info);
    }
}
