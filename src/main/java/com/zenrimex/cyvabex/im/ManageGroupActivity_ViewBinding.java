/*
 * Binds ManageGroupActivity's views: the constructor finds the approval checkbox and the transfer
 * row in source, sets the activity's fields, and routes check changes to
 * onInvitationApprovalClicked and debounced clicks to onTransferOwnershipClicked. The binder keeps
 * its own references to both views so unbind can clear the activity's fields and still detach the
 * listeners. Unbinding is allowed once.
 */
package com.zenrimex.cyvabex.im;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ManageGroupActivity_ViewBinding implements Unbinder {
  private ManageGroupActivity target;

  private View invitationApprovalView;
  private View transferOwnershipView;

  public ManageGroupActivity_ViewBinding(final ManageGroupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the message names the field and method that
    // need it.
    view = Utils.findRequiredView(source, R.id.cb_invitation_approval, "field 'cbInvitationApproval' and method 'onInvitationApprovalClicked'");
    target.cbInvitationApproval = Utils.castView(view, R.id.cb_invitation_approval, "field 'cbInvitationApproval'", CheckBox.class);
    invitationApprovalView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Passes only the new checked state; the button itself is ignored.
        target.onInvitationApprovalClicked(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_transfer_ownership, "field 'viewTransferOwnership' and method 'onTransferOwnershipClicked'");
    target.viewTransferOwnership = view;
    transferOwnershipView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so one tap starts one transfer flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTransferOwnershipClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageGroupActivity target = this.target;
    // A second unbind fails here, since target is nulled below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbInvitationApproval = null;
    target.viewTransferOwnership = null;

    ((CompoundButton) invitationApprovalView).setOnCheckedChangeListener(null);
    invitationApprovalView = null;
    transferOwnershipView.setOnClickListener(null);
    transferOwnershipView = null;

  }
}
