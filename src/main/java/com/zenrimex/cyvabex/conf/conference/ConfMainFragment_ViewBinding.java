/*
 * Finds the pager and its indicator in the ConfMainFragment layout and stores them in the
 * fragment's fields; unbind nulls them again. Both lookups are required and typed, so a missing id
 * or a view of another class throws from the constructor.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.FixedCirclePageIndicator;
import com.zenrimex.cyvabex.view.NoScrollViewPager;
import com.cyvabex.R;

public class ConfMainFragment_ViewBinding implements Unbinder {
    private ConfMainFragment target;

    @UiThread
    public ConfMainFragment_ViewBinding(ConfMainFragment target, View source) {
        // Kept so that unbind knows which fragment to clear; it is null once cleared.
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", NoScrollViewPager.class);
        target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mPagerIndicator'", FixedCirclePageIndicator.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfMainFragment target = this.target;
        // A second unbind throws, because the first one set target to null just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mPagerIndicator = null;
    }
}
