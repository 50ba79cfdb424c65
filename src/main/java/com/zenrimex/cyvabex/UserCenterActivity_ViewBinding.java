/*
 * Connects the user center screen's views to a UserCenterActivity and sends clicks on twelve of
 * those views to its handlers. The constructor looks up each view by id in source and casts it
 * into a target field where there is one. Views that receive a click listener are also kept in
 * this object's own fields, so unbind can remove those listeners later. Eleven of the listeners
 * call onItemClicked with the clicked view, and nav_vip calls showVipDialog. unbind must run only
 * once, because it clears the target's fields and then detaches every listener.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.TabLayout;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;

public class UserCenterActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind runs; null means the bindings are already cleared, and
     * a second unbind then throws.
     */
    private UserCenterActivity target;
    /**
     * Each View field below holds a view that was given a click listener, so unbind can detach it;
     * views that are only assigned to target fields are not kept here.
     */
    private View navAvatarView;
    private View navVipView;
    private View premiumView;
    private View tabPlusView;
    private View tabThemeView;
    private View tabRingtoneView;
    private View tabShareView;
    private View generalView;
    private View memoriesView;
    private View headerLayoutView;
    private View rateUsView;
    private View newVersionLayoutView;

    /**
     * Every lookup is required, so a layout without one of these ids makes ButterKnife's Utils
     * throw during construction, and the description string names the field or method involved.
     */
    public UserCenterActivity_ViewBinding(final UserCenterActivity target, View source) {
        this.target = target;

        // A scratch reference reused for each view that needs both a field and a listener, or a
        // listener alone.
        View view;
        view = Utils.findRequiredView(source, R.id.nav_avatar, "field 'mHeaderView' and method 'onItemClicked'");
        // castView checks the found view against AvatarView and throws if the layout holds a
        // different type.
        target.mHeaderView = Utils.castView(view, R.id.nav_avatar, "field 'mHeaderView'", AvatarView.class);
        navAvatarView = view;
        // ButterKnife's debouncing listener drops a click that arrives before an earlier click has
        // been handled, so quick repeated taps do not call the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // onItemClicked is shared by many views and receives the clicked view, so the
                // activity must tell them apart by its id.
                target.onItemClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_vip, "field 'mVip' and method 'showVipDialog'");
        target.mVip = Utils.castView(view, R.id.nav_vip, "field 'mVip'", ImageView.class);
        navVipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Unlike the other listeners, this one calls a handler that takes no view
                // argument.
                target.showVipDialog();
            }
        });
        // These text views are assigned to fields only; they get no listener and are not stored
        // here.
        target.mName = Utils.findRequiredViewAsType(source, R.id.nav_name, "field 'mName'", TextView.class);
        target.mMobileNumber = Utils.findRequiredViewAsType(source, R.id.nav_mobile_number, "field 'mMobileNumber'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_premium, "field 'tvPremium' and method 'onItemClicked'");
        target.tvPremium = Utils.castView(view, R.id.tv_premium, "field 'tvPremium'", VectorCompatTextView.class);
        premiumView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onItemClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_cyvabex_plus, "field 'mTabPlus' and method 'onItemClicked'");
        target.mTabPlus = Utils.castView(view, R.id.tab_cyvabex_plus, "field 'mTabPlus'", TabLayout.class);
        tabPlusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onItemClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_theme, "field 'mTabTheme' and method 'onItemClicked'");
        target.mTabTheme = Utils.castView(view, R.id.tab_theme, "field 'mTabTheme'", TabLayout.class);
        tabThemeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onItemClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_ringtone, "field 'mTabRingtone' and method 'onItemClicked'");
        target.mTabRingtone = Utils.castView(view, R.id.tab_ringtone, "field 'mTabRingtone'", TabLayout.class);
        tabRingtoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onItemClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_share, "field 'mTabShare' and method 'onItemClicked'");
        target.mTabShare = Utils.castView(view, R.id.tab_share, "field 'mTabShare'", TabLayout.class);
        tabShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onItemClicked(view);
            }
        });
        // generalItem has no field in the activity; it is looked up only to attach the listener
        // and is stored so the listener can be removed.
        view = Utils.findRequiredView(source, R.id.generalItem, "method 'onItemClicked'");
        generalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onItemClicked(view);
            }
        });
        // This run of views is assigned to fields only and needs no cleanup beyond setting each
        // field to null.
        target.mIvRateUsRed = Utils.findRequiredViewAsType(source, R.id.iv_rate_us_new_red, "field 'mIvRateUsRed'", ImageView.class);
        target.mUserNewVersionRed = Utils.findRequiredViewAsType(source, R.id.iv_user_center_new_red, "field 'mUserNewVersionRed'", ImageView.class);
        target.mMenu = Utils.findRequiredViewAsType(source, R.id.cv_menu, "field 'mMenu'", CardView.class);
        target.mMemory = Utils.findRequiredViewAsType(source, R.id.cv_memory, "field 'mMemory'", CardView.class);
        target.mNewVersion = Utils.findRequiredViewAsType(source, R.id.cv_new_version, "field 'mNewVersion'", CardView.class);
        target.mRateUs = Utils.findRequiredViewAsType(source, R.id.cv_rate_us, "field 'mRateUs'", CardView.class);
        target.mNewVersionText = Utils.findRequiredViewAsType(source, R.id.tv_new_version, "field 'mNewVersionText'", TextView.class);
        target.mCdMember = Utils.findRequiredViewAsType(source, R.id.cv_membership, "field 'mCdMember'", CardView.class);
        target.mSpace = Utils.findRequiredViewAsType(source, R.id.sp_user_center, "field 'mSpace'", Space.class);
        view = Utils.findRequiredView(source, R.id.tv_memories, "method 'onItemClicked'");
        memoriesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onItemClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_header_layout, "method 'onItemClicked'");
        headerLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onItemClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_rateUs, "method 'onItemClicked'");
        rateUsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onItemClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_user_center_new_version, "method 'onItemClicked'");
        newVersionLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onItemClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied into a local and this.target is cleared first, so any later call
        // fails the null check instead of clearing the fields twice.
        UserCenterActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Each field set in the constructor is nulled, so the activity no longer holds these
        // views.
        target.mHeaderView = null;
        target.mVip = null;
        target.mName = null;
        target.mMobileNumber = null;
        target.tvPremium = null;
        target.mTabPlus = null;
        target.mTabTheme = null;
        target.mTabRingtone = null;
        target.mTabShare = null;
        target.mIvRateUsRed = null;
        target.mUserNewVersionRed = null;
        target.mMenu = null;
        target.mMemory = null;
        target.mNewVersion = null;
        target.mRateUs = null;
        target.mNewVersionText = null;
        target.mCdMember = null;
        target.mSpace = null;

        // These fields are never null at this point, because the constructor either set all of
        // them or threw before the object existed.
        navAvatarView.setOnClickListener(null);
        navAvatarView = null;
        navVipView.setOnClickListener(null);
        navVipView = null;
        premiumView.setOnClickListener(null);
        premiumView = null;
        tabPlusView.setOnClickListener(null);
        tabPlusView = null;
        tabThemeView.setOnClickListener(null);
        tabThemeView = null;
        tabRingtoneView.setOnClickListener(null);
        tabRingtoneView = null;
        tabShareView.setOnClickListener(null);
        tabShareView = null;
        generalView.setOnClickListener(null);
        generalView = null;
        memoriesView.setOnClickListener(null);
        memoriesView = null;
        headerLayoutView.setOnClickListener(null);
        headerLayoutView = null;
        rateUsView.setOnClickListener(null);
        rateUsView = null;
        newVersionLayoutView.setOnClickListener(null);
        newVersionLayoutView = null;
    }
}
