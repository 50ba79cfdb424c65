/*
 * Declares the typed handle to layout activity_meeting_user_center: eleven final view fields
 * filled once by the subclass constructor from views found in the inflated tree, one bindable
 * model variable whose setter the subclass supplies, and static inflate and bind helpers that go
 * through DataBindingUtil's default component. Callers inflate or bind first, then call setModel;
 * getModel only returns what was last set.
 */
package com.zenrimex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.MeetingUserCenterActivity;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

/**
 * Binding of layout activity_meeting_user_center, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ActivityMeetingUserCenterBinding extends ViewDataBinding {
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final LinearLayout header;

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final TextView navName;

    @NonNull
    public final ImageView ivUserCenterNewRed;

    @NonNull
    public final LinearLayout memberEntry;

    @NonNull
    public final VectorCompatTextView memberItem;

    @NonNull
    public final TextView accountItem;

    @NonNull
    public final LinearLayout generalItem;

    @NonNull
    public final ImageView ivSettingsNewRed;

    @NonNull
    public final CardView cvNewVersion;

    @Bindable
    protected MeetingUserCenterActivity.ConfMemberObservable mModel;

    /**
     * _localFieldCount is the number of observable slots the base class allocates, 1 from the
     * subclass for the model; the view arguments arrive already cast, in the same order as the
     * fields.
     */
    protected ActivityMeetingUserCenterBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar toolbar, LinearLayout header, AvatarView avatar, TextView navName, ImageView ivUserCenterNewRed, LinearLayout memberEntry, VectorCompatTextView memberItem, TextView accountItem, LinearLayout generalItem, ImageView ivSettingsNewRed, CardView cvNewVersion) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.header = header;
        this.avatar = avatar;
        this.navName = navName;
        this.ivUserCenterNewRed = ivUserCenterNewRed;
        this.memberEntry = memberEntry;
        this.memberItem = memberItem;
        this.accountItem = accountItem;
        this.generalItem = generalItem;
        this.ivSettingsNewRed = ivSettingsNewRed;
        this.cvNewVersion = cvNewVersion;
    }

    /**
     * Abstract so the implementation can register the model for change callbacks and schedule a
     * rebind whenever it is set.
     */
    public abstract void setModel(@Nullable MeetingUserCenterActivity.ConfMemberObservable model);

    @Nullable
    public MeetingUserCenterActivity.ConfMemberObservable getModel() {
        return mModel;
    }

    @NonNull
    public static ActivityMeetingUserCenterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false the root supplies only layout parameters, and the caller adds
        // the returned binding's root view itself.
        return ViewDataBinding.<ActivityMeetingUserCenterBinding>inflateInternal(inflater, R.layout.activity_meeting_user_center, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMeetingUserCenterBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityMeetingUserCenterBinding>inflateInternal(inflater, R.layout.activity_meeting_user_center, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMeetingUserCenterBinding bind(@NonNull View view) {
        // The view must already be inflated from this layout with its binding tag;
        // DataBinderMapperImpl throws IllegalArgumentException for a mismatched tag.
        return (ActivityMeetingUserCenterBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_meeting_user_center);
    }
}
