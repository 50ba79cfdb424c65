/*
 * Connects the activity's @BindView fields to views in the inflated layout and clears them again.
 * The constructor looks up each id in source and casts it to the field's type with Butterknife's
 * required lookups, which fail if an id is absent; unbind then releases every field and refuses a
 * second call.
 */
package com.zenrimex.cyvabex.ui.out;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class CountryPriceActivity_ViewBinding implements Unbinder {
    private CountryPriceActivity target;

    /**
     * The quoted field names appear only in the error raised when a required view is missing or
     * has the wrong type.
     */
    public CountryPriceActivity_ViewBinding(CountryPriceActivity target, View source) {
        this.target = target;

        target.mIvFlag = Utils.findRequiredViewAsType(source, R.id.iv_flag, "field 'mIvFlag'", ImageView.class);
        target.mTvWorldCredits = Utils.findRequiredViewAsType(source, R.id.tv_world_credits, "field 'mTvWorldCredits'", TextView.class);
        target.mTvMobilePrice = Utils.findRequiredViewAsType(source, R.id.tv_mobile_price, "field 'mTvMobilePrice'", TextView.class);
        target.mTvLandlinePrice = Utils.findRequiredViewAsType(source, R.id.tv_landline_price, "field 'mTvLandlinePrice'", TextView.class);
        target.mTvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'mTvMobile'", TextView.class);
        target.mTvMobileMinutes = Utils.findRequiredViewAsType(source, R.id.tv_mobile_minutes, "field 'mTvMobileMinutes'", TextView.class);
        target.mTvLandlineMinutes = Utils.findRequiredViewAsType(source, R.id.tv_landline_minutes, "field 'mTvLandlineMinutes'", TextView.class);
        // Looked up as a plain View because the field's declared type is View.
        target.mViewDivider = Utils.findRequiredView(source, R.id.view_divider, "field 'mViewDivider'");
        target.mParentLanline = Utils.findRequiredViewAsType(source, R.id.ll_landline_price, "field 'mParentLanline'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        CountryPriceActivity target = this.target;
        // target is cleared right after this check, so a second unbind always throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvFlag = null;
        target.mTvWorldCredits = null;
        target.mTvMobilePrice = null;
        target.mTvLandlinePrice = null;
        target.mTvMobile = null;
        target.mTvMobileMinutes = null;
        target.mTvLandlineMinutes = null;
        target.mViewDivider = null;
        target.mParentLanline = null;
    }
}
