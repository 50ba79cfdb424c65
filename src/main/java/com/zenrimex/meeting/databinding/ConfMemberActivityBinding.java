/*
 * Declares the typed handle to layout conf_member_activity: seven final fields for the views with
 * ids, set once from the subclass constructor, and two bindable variables, a ConfMemberState and a
 * Person, whose setters the subclass supplies. Static inflate helpers build the view tree through
 * DataBindingUtil's default component, and bind wraps a view that is already inflated and tagged.
 */
package com.zenrimex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.conf.member.ConfMemberActivity;
import com.zenrimex.cyvabex.conf.member.view.ConfMemberBenefitsView;
import com.zenrimex.cyvabex.model.Person;

/**
 * Binding of layout conf_member_activity, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ConfMemberActivityBinding extends ViewDataBinding {
    @NonNull
    public final View statusBg;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final LinearLayout clContent;

    @NonNull
    public final CardView cvCard;

    @NonNull
    public final ConfMemberBenefitsView vBenefits;

    @NonNull
    public final LinearLayout llConfMemContent;

    /**
     * The implementation registers the state in slot 0, so whole-object changes of it mark the
     * binding dirty.
     */
    @Bindable
    protected ConfMemberActivity.ConfMemberState mState;

    /**
     * The person gets no listener, so a change inside the same Person object shows only after
     * setPerson is called again or the binding is invalidated.
     */
    @Bindable
    protected Person mPerson;

    /**
     * The view arguments come from the subclass in field order, and _localFieldCount tells the
     * base class how many observable slots to allocate.
     */
    protected ConfMemberActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, View statusBg, Toolbar toolbar, NestedScrollView scrollView, LinearLayout clContent, CardView cvCard, ConfMemberBenefitsView vBenefits, LinearLayout llConfMemContent) {
        super(_bindingComponent, _root, _localFieldCount);
        this.statusBg = statusBg;
        this.toolbar = toolbar;
        this.scrollView = scrollView;
        this.clContent = clContent;
        this.cvCard = cvCard;
        this.vBenefits = vBenefits;
        this.llConfMemContent = llConfMemContent;
    }

    public abstract void setState(@Nullable ConfMemberActivity.ConfMemberState state);

    @Nullable
    public ConfMemberActivity.ConfMemberState getState() {
        return mState;
    }

    public abstract void setPerson(@Nullable Person person);

    @Nullable
    public Person getPerson() {
        return mPerson;
    }

    @NonNull
    public static ConfMemberActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ConfMemberActivityBinding>inflateInternal(inflater, R.layout.conf_member_activity, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ConfMemberActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and attachToRoot false, so the caller
        // adds the root view itself.
        return ViewDataBinding.<ConfMemberActivityBinding>inflateInternal(inflater, R.layout.conf_member_activity, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ConfMemberActivityBinding bind(@NonNull View view) {
        // The view must carry the layout/conf_member_activity_0 tag, or DataBinderMapperImpl
        // throws.
        return (ConfMemberActivityBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.conf_member_activity);
    }
}
