/*
 * Binds the meeting info screen's five text fields and its start and share buttons into a
 * ConfScheduledInfoActivity. Both buttons get a debounced listener that passes the clicked view to
 * onViewClicked, which tells them apart by id. unbind clears the fields, detaches both listeners
 * and may run only once.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfScheduledInfoActivity_ViewBinding implements Unbinder {
    private ConfScheduledInfoActivity target;

    /**
     * Kept so unbind can detach the click listeners; the target's fields are nulled separately.
     */
    private View startView;

    private View shareView;

    public ConfScheduledInfoActivity_ViewBinding(final ConfScheduledInfoActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws at bind time if the id is absent or the view is not a
        // TextView.
        target.mConfScheduledTitle = Utils.findRequiredViewAsType(source, R.id.tv_conf_scheduled_title, "field 'mConfScheduledTitle'", TextView.class);
        target.mConfScheduledStartTime = Utils.findRequiredViewAsType(source, R.id.tv_conf_scheduled_start_time, "field 'mConfScheduledStartTime'", TextView.class);
        target.mConfScheduledChairman = Utils.findRequiredViewAsType(source, R.id.tv_conf_scheduled_chairman, "field 'mConfScheduledChairman'", TextView.class);
        target.mConfScheduledPin = Utils.findRequiredViewAsType(source, R.id.tv_conf_scheduled_pin, "field 'mConfScheduledPin'", TextView.class);
        target.mConfScheduledDuration = Utils.findRequiredViewAsType(source, R.id.tv_conf_scheduled_duration, "field 'mConfScheduledDuration'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onViewClicked'");
        target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", TextView.class);
        startView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on because onViewClicked dispatches on its id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onViewClicked'");
        target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", TextView.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ConfScheduledInfoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the target first makes a second unbind throw instead of clearing the fields
        // twice.
        this.target = null;

        target.mConfScheduledTitle = null;
        target.mConfScheduledStartTime = null;
        target.mConfScheduledChairman = null;
        target.mConfScheduledPin = null;
        target.mConfScheduledDuration = null;
        target.btnStart = null;
        target.btnShare = null;

        // Removing the listener drops the view's reference to the activity through the captured
        // target.
        startView.setOnClickListener(null);
        startView = null;
        shareView.setOnClickListener(null);
        shareView = null;
    }
}
