/*
 * Looks up the app bar and the view pager by id in the activity's view and stores them in its
 * fields. unbind clears both fields and may run once; a second call throws IllegalStateException.
 */
package com.zenrimex.cyvabex.settings;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.cyvabex.R;

public class RingtonesActivity_ViewBinding implements Unbinder {
    private RingtonesActivity target;

    public RingtonesActivity_ViewBinding(RingtonesActivity target, View source) {
        this.target = target;

        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'appBarLayout'", AppBarLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        RingtonesActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.appBarLayout = null;
        target.viewPager = null;
    }
}
