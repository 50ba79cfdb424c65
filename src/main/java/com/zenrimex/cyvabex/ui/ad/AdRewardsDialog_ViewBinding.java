/*
 * Binds AdRewardsDialog's title, summary and OK views into its fields, sends taps on OK to loadAd
 * and taps on cancel to cancel, and clears those fields again on unbind.
 */
package com.zenrimex.cyvabex.ui.ad;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.cyvabex.R;

public class AdRewardsDialog_ViewBinding implements Unbinder {

    private AdRewardsDialog target;
    private View viewTvOk;
    private View viewTvCancel;

    public AdRewardsDialog_ViewBinding(final AdRewardsDialog target, View source) {
        this.target = target;

        // findRequired lookups throw if the id is missing or of the wrong type; the quoted text
        // names the field in that error.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tv_summary, "field 'tvSummary'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvOk' and method 'loadAd'");
        target.tvOk = Utils.castView(view, R.id.tv_ok, "field 'tvOk'", LoadingButton.class);
        viewTvOk = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap does not
        // start two loads.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadAd();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'cancel'");
        viewTvCancel = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        AdRewardsDialog target = this.target;
        // target is nulled by the first unbind, so a second call is treated as an error.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields leaves the dialog with no references to the released views.
        target.tvTitle = null;
        target.tvSummary = null;
        target.tvOk = null;

        viewTvOk = null;
        viewTvCancel = null;
    }
}
