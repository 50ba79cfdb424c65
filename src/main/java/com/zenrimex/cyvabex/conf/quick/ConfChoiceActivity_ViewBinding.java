/*
 * Binds the choice screen: three text buttons are stored in the activity's fields and also get
 * click listeners, and the large-meeting button gets only a listener. Every listener is a
 * DebouncingOnClickListener, which drops rapid repeat taps before the target method runs. The
 * clicked views are kept here so unbind can drop them along with the fields.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfChoiceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is caught.
   */
  private ConfChoiceActivity target;

  /**
   * References kept only so unbind can release them; they are never read.
   */
  private View viewNewMeeting;

  private View viewJoinMeeting;

  private View viewScheduledMeeting;

  private View viewLargeMeeting;

  public ConfChoiceActivity_ViewBinding(final ConfChoiceActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, which is why the error text names
    // both.
    view = Utils.findRequiredView(source, R.id.tv_new_meeting, "field 'mTvNewMeeting' and method 'onNewMeetingBtnClicked'");
    target.mTvNewMeeting = Utils.castView(view, R.id.tv_new_meeting, "field 'mTvNewMeeting'", TextView.class);
    viewNewMeeting = view;
    // A tap calls the activity's handler at most once per debounce window.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewMeetingBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_join_meeting, "field 'mTvJoinMeeting' and method 'onJoinMeetingBtnClicked'");
    target.mTvJoinMeeting = Utils.castView(view, R.id.tv_join_meeting, "field 'mTvJoinMeeting'", TextView.class);
    viewJoinMeeting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJoinMeetingBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_scheduled_meeting, "field 'mTvScheduledMeeting' and method 'onScheduledMeetingBtnClicked'");
    target.mTvScheduledMeeting = Utils.castView(view, R.id.tv_scheduled_meeting, "field 'mTvScheduledMeeting'", TextView.class);
    viewScheduledMeeting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScheduledMeetingBtnClicked();
      }
    });
    // findRequiredView still throws if btn_large_meeting is missing, even though no field is
    // assigned.
    view = Utils.findRequiredView(source, R.id.btn_large_meeting, "method 'onNewLargeMeetingBtnClicked'");
    viewLargeMeeting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewLargeMeetingBtnClicked();
      }
    });
  }

    @Override
    public void unbind() {
        ConfChoiceActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Only the three text buttons have fields to clear; the large-meeting button was never
        // stored on the activity.
        target.mTvNewMeeting = null;
        target.mTvJoinMeeting = null;
        target.mTvScheduledMeeting = null;

        // Dropping the stored views releases this binding's hold on the layout.
        viewNewMeeting = null;
        viewJoinMeeting = null;
        viewScheduledMeeting = null;
        viewLargeMeeting = null;
    }
}
