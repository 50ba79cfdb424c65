/*
 * Finds the fragment's six views in the inflated layout, checks their types and stores them in the
 * fragment's fields; unbind later sets those fields back to null. The constructor has to run
 * before setupViews uses the views, and a view that is missing or of the wrong type makes
 * Butterknife's Utils throw at bind time.
 */
package com.zenrimex.cyvabex.conf.invited;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.CallIncomingSlideView;
import com.cyvabex.R;

public class ConfInviteeWaitingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind is detected.
   */
  private ConfInviteeWaitingFragment target;

  public ConfInviteeWaitingFragment_ViewBinding(ConfInviteeWaitingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view cannot be cast, and the
    // quoted field name appears in that error.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", ViewGroup.class);
    target.mTvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_groupName, "field 'mTvGroupName'", TextView.class);
    target.mTvGroupMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTvGroupMessage'", TextView.class);
    target.mRclMember = Utils.findRequiredViewAsType(source, R.id.rcl_member, "field 'mRclMember'", RecyclerView.class);
    target.mSlideViewContainer = Utils.findRequiredViewAsType(source, R.id.slide_view_container, "field 'mSlideViewContainer'", ViewGroup.class);
    target.mIncomingSlideView = Utils.findRequiredViewAsType(source, R.id.conf_incoming_slide_view, "field 'mIncomingSlideView'", CallIncomingSlideView.class);
  }

    @Override
    public void unbind() {
        ConfInviteeWaitingFragment target = this.target;
        if (target == null) {
            // Calling unbind twice is rejected rather than ignored.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields lets the fragment's null checks on mIncomingSlideView and
        // mSlideViewContainer see that the views are gone.
        target.mRootView = null;
        target.mTvGroupName = null;
        target.mTvGroupMessage = null;
        target.mRclMember = null;
        target.mSlideViewContainer = null;
        target.mIncomingSlideView = null;
    }
}
