/*
 * Binds ConfNewActivity's video switch, start button and password field from the source view, and
 * sends debounced start clicks to onStartMeetingBtnClicked. unbind clears those fields and the
 * click listener, and throws if it is called twice.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfNewActivity_ViewBinding implements Unbinder {
    private ConfNewActivity target;

    /**
     * Only the start button gets a listener, so it is the only view kept for unbind to detach.
     */
    private View tvStartView;

    public ConfNewActivity_ViewBinding(final ConfNewActivity target, View source) {
        this.target = target;

        View view;
        target.mVideoSwitch = Utils.findRequiredViewAsType(source, R.id.switch_video, "field 'mVideoSwitch'", Switch.class);
        view = Utils.findRequiredView(source, R.id.tv_start, "field 'mTvStart' and method 'onStartMeetingBtnClicked'");
        target.mTvStart = Utils.castView(view, R.id.tv_start, "field 'mTvStart'", TextView.class);
        tvStartView = view;
        // The debouncing listener ignores a click that follows another too closely, so one tap
        // cannot create two meetings.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStartMeetingBtnClicked();
            }
        });
        target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfNewActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoSwitch = null;
        target.mTvStart = null;
        target.mEtPassword = null;

        tvStartView.setOnClickListener(null);
        tvStartView = null;
    }
}
