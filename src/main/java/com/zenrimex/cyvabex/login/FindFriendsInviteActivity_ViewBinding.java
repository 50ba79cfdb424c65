/*
 * Connects FindFriendsInviteActivity to its layout. It fills mBtnNext and mBtnInvite and forwards
 * Next clicks to onNext through a debouncing listener. unbind clears both fields and the Next
 * listener, and throws if it is called twice.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FindFriendsInviteActivity_ViewBinding implements Unbinder {
  private FindFriendsInviteActivity target;

  private View nextView;

  public FindFriendsInviteActivity_ViewBinding(final FindFriendsInviteActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onNext'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
    // No listener is set on the invite button, because the activity subscribes to its clicks with
    // RxView; this binding only fills the field.
    target.mBtnInvite = Utils.findRequiredViewAsType(source, R.id.btn_invite, "field 'mBtnInvite'", TextView.class);
  }

  @Override
  public void unbind() {
    FindFriendsInviteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnNext = null;
    target.mBtnInvite = null;

    // Only the Next view got a listener, so only its listener needs clearing.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
