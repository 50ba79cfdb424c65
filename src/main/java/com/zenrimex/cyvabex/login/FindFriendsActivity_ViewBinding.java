/*
 * Connects FindFriendsActivity to its layout. It looks up the skip and find-friends views, puts
 * them in mTvSkip and mBtnFindFriends, and forwards their clicks to onSkip and onFindFriends
 * through debouncing listeners. unbind clears the fields and listeners and throws if it runs a
 * second time.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FindFriendsActivity_ViewBinding implements Unbinder {
  private FindFriendsActivity target;

  private View findFriendsView;

  private View skipView;

  public FindFriendsActivity_ViewBinding(final FindFriendsActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails with the given description if tv_skip is missing or is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'mTvSkip' and method 'onSkip'");
    target.mTvSkip = Utils.castView(view, R.id.tv_skip, "field 'mTvSkip'", TextView.class);
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkip();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_find_friends, "field 'mBtnFindFriends' and method 'onFindFriends'");
    target.mBtnFindFriends = Utils.castView(view, R.id.btn_find_friends, "field 'mBtnFindFriends'", TextView.class);
    findFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindFriends();
      }
    });
  }

  @Override
  public void unbind() {
    FindFriendsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSkip = null;
    target.mBtnFindFriends = null;

    // Removing the listeners stops the views from calling into the activity after unbind.
    skipView.setOnClickListener(null);
    skipView = null;
    findFriendsView.setOnClickListener(null);
    findFriendsView = null;
  }
}
