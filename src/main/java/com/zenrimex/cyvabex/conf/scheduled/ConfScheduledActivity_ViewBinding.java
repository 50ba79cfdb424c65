/*
 * Binds the scheduling screen's views from a root view into the fields of a ConfScheduledActivity
 * and attaches click handlers to the title, start date, start time, duration and done views. The
 * constructor looks up each view by id and casts it to the field's type. For the five clickable
 * views it also keeps a private reference so unbind can later detach the listener. Each listener
 * is a ButterKnife DebouncingOnClickListener that forwards to a no-argument method on the target.
 * unbind may run at most once and undoes everything the constructor set.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aigestudio.wheelpicker.WheelPicker;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;

public class ConfScheduledActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled in. unbind sets it to null, and that null is how a
     * second unbind call is detected.
     */
    private ConfScheduledActivity target;

    /**
     * Held only so unbind can remove the listener set in the constructor. The four view fields
     * below follow the same pattern.
     */
    private View titleView;

    private View startDateView;

    private View startTimeView;

    private View durationView;

    private View doneView;

    public ConfScheduledActivity_ViewBinding(final ConfScheduledActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another class. A layout change that drops or retypes this view therefore fails at bind
        // time, not later as a null field.
        target.mConfTitle = Utils.findRequiredViewAsType(source, R.id.vct_conf_title, "field 'mConfTitle'", VectorCompatTextView.class);
        // This view is both a field and a click target, so it is found once as a plain View and
        // then cast. The description string names both uses for the error message.
        view = Utils.findRequiredView(source, R.id.rl_conf_scheduled_title, "field 'mLlConfScheduledTitle' and method 'editConfTitle'");
        target.mLlConfScheduledTitle = Utils.castView(view, R.id.rl_conf_scheduled_title, "field 'mLlConfScheduledTitle'", LinearLayout.class);
        titleView = view;
        // Debounced, so a tap that arrives before the previous one has finished dispatching on the
        // main thread is ignored and editConfTitle does not run twice for a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.editConfTitle();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_conf_scheduled_start_date, "field 'mRlConfScheduledStartDate' and method 'pickConfStartDate'");
        target.mRlConfScheduledStartDate = Utils.castView(view, R.id.rl_conf_scheduled_start_date, "field 'mRlConfScheduledStartDate'", RelativeLayout.class);
        startDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pickConfStartDate();
            }
        });

        target.mConfStartDate = Utils.findRequiredViewAsType(source, R.id.vct_conf_start_date, "field 'mConfStartDate'", VectorCompatTextView.class);
        target.mConfStart = Utils.findRequiredViewAsType(source, R.id.vct_conf_start, "field 'mConfStart'", VectorCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.rl_conf_scheduled_start_time, "field 'mRlConfScheduledStartTime' and method 'pickConfStartTime'");
        target.mRlConfScheduledStartTime = Utils.castView(view, R.id.rl_conf_scheduled_start_time, "field 'mRlConfScheduledStartTime'", RelativeLayout.class);
        startTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pickConfStartTime();
            }
        });

        target.mConfDuration = Utils.findRequiredViewAsType(source, R.id.vct_conf_duration, "field 'mConfDuration'", VectorCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.rl_conf_scheduled_duration, "field 'mRlConfScheduledDuration' and method 'pickConfDuration'");
        target.mRlConfScheduledDuration = Utils.castView(view, R.id.rl_conf_scheduled_duration, "field 'mRlConfScheduledDuration'", RelativeLayout.class);
        durationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pickConfDuration();
            }
        });

        // The two wheel pickers and their container are bound as plain fields with no listener.
        // Any reaction to a wheel selection belongs to the activity.
        target.mWheelDurationHour = Utils.findRequiredViewAsType(source, R.id.wheel_duration_hour, "field 'mWheelDurationHour'", WheelPicker.class);
        target.mWheelDurationMinute = Utils.findRequiredViewAsType(source, R.id.wheel_duration_minute, "field 'mWheelDurationMinute'", WheelPicker.class);
        target.mCtlDuration = Utils.findRequiredViewAsType(source, R.id.ctl_duration, "field 'mCtlDuration'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onDone'");
        target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", LoadingButton.class);
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDone();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local first so the null check and the clearing below work on
        // the same reference.
        ConfScheduledActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target before anything else makes any later unbind call fail with the
        // exception above.
        this.target = null;

        // Nulling the activity's view fields drops its references to the layout once binding ends.
        target.mConfTitle = null;
        target.mLlConfScheduledTitle = null;
        target.mRlConfScheduledStartDate = null;
        target.mConfStartDate = null;
        target.mConfStart = null;
        target.mRlConfScheduledStartTime = null;
        target.mConfDuration = null;
        target.mRlConfScheduledDuration = null;
        target.mWheelDurationHour = null;
        target.mWheelDurationMinute = null;
        target.mCtlDuration = null;
        target.mBtnDone = null;

        // Each listener captures the target activity, so detaching it removes the view tree's path
        // back to the activity.
        titleView.setOnClickListener(null);
        titleView = null;
        startDateView.setOnClickListener(null);
        startDateView = null;
        startTimeView.setOnClickListener(null);
        startTimeView = null;
        durationView.setOnClickListener(null);
        durationView = null;
        doneView.setOnClickListener(null);
        doneView = null;
    }
}
