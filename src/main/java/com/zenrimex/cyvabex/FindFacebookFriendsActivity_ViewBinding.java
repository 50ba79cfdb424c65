/*
 * Binds FindFacebookFriendsActivity's toolbar, list and refresh-layout fields from the source
 * view, failing at bind time if an id is missing or has the wrong type; unbind nulls them again
 * and may run once only.
 */
package com.zenrimex.cyvabex;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FindFacebookFriendsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private FindFacebookFriendsActivity target;

  public FindFacebookFriendsActivity_ViewBinding(FindFacebookFriendsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FindFacebookFriendsActivity target = this.target;
    // A second call throws because the reference was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
