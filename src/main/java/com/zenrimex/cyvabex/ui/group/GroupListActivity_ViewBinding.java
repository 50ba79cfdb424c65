/*
 * Looks up GroupListActivity's five views in a given root and stores them in the activity's
 * fields; unbind clears the same fields and detaches the binding, so it can run only once.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds GroupListActivity's views. It has no listeners, so unbind() only clears the fields.
 */
public class GroupListActivity_ViewBinding implements Unbinder {
  private GroupListActivity target;

  /**
   * Without a root, the activity's window decor view is searched, so the content view must be set
   * before this runs.
   */
  public GroupListActivity_ViewBinding(GroupListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GroupListActivity_ViewBinding(GroupListActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails at bind time, with the
    // field name in the message.
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.tvEmptyResult = Utils.findRequiredViewAsType(source, R.id.tvEmptyResult, "field 'tvEmptyResult'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    GroupListActivity target = this.target;
    // A second unbind throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmpty = null;
    target.tvEmptyResult = null;
    target.refreshLayout = null;
    target.recyclerView = null;
    target.toolbar = null;
  }
}
