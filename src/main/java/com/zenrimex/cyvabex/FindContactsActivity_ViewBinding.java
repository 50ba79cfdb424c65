/*
 * Binds FindContactsActivity's layout views into its fields and wires two click handlers, then
 * undoes all of it in unbind. The constructor looks up each required view under the source root
 * and casts it, so a missing id or a view of the wrong type fails at bind time rather than later.
 * unbind may run once only: it drops the target reference first, then nulls every bound field and
 * detaches both click listeners.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FindContactsActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; a null value marks the binding as already cleared.
   */
  private FindContactsActivity target;

  /**
   * Kept so unbind can remove the listener set on the find-friends button.
   */
  private View viewFindFriends;

  private View viewInviteEmpty;

  public FindContactsActivity_ViewBinding(FindContactsActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    // This view backs both a field and a click handler, so it is fetched untyped once and cast
    // separately on the next line.
    view = Utils.findRequiredView(source, R.id.btn_find_friends, "field 'mTvFindFriends' and method 'openAddFriendsActivity'");
    target.mTvFindFriends = Utils.castView(view, R.id.btn_find_friends, "field 'mTvFindFriends'", TextView.class);
    viewFindFriends = view;
    // ButterKnife's debouncing listener drops a second tap arriving before the first is handled,
    // so openAddFriendsActivity is not started twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openAddFriendsActivity();
      }
    });
    target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
    // Bound as a plain View because no narrower type is required for this field.
    target.mPermissionEmptyView = Utils.findRequiredView(source, R.id.empty_text, "field 'mPermissionEmptyView'");
    view = Utils.findRequiredView(source, R.id.layout_empty_invite, "field 'mInviteEmptyView' and method 'onInvite'");
    target.mInviteEmptyView = view;
    viewInviteEmpty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInvite();
      }
    });
    target.mTvInviteSummary = Utils.findRequiredViewAsType(source, R.id.tvInviteSummary, "field 'mTvInviteSummary'", TextView.class);
    target.ivInvite = Utils.findRequiredViewAsType(source, R.id.icon_invite, "field 'ivInvite'", ImageView.class);
  }

  @Override
  public void unbind() {
    FindContactsActivity target = this.target;
    // A second unbind throws instead of passing silently, since target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mTvFindFriends = null;
    target.mIvEmpty = null;
    target.mPermissionEmptyView = null;
    target.mInviteEmptyView = null;
    target.mTvInviteSummary = null;
    target.ivInvite = null;

    // Listeners are removed so the retained views no longer hold the anonymous classes that
    // reference the old target.
    viewFindFriends.setOnClickListener(null);
    viewFindFriends = null;
    viewInviteEmpty.setOnClickListener(null);
    viewInviteEmpty = null;
  }
}
