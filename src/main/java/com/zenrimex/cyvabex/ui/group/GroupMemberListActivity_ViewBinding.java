/*
 * Connects the member list screen's views to fields on GroupMemberListActivity and routes two
 * kinds of input to it. Each text change in the search field calls onSearchTextChanged with the
 * field's full current text, and taps on the call button call onClickStartCall through a
 * debouncing listener. The constructor looks up every view by id in the given root and fails if
 * one is missing. unbind reverses that work, nulling the activity's fields and detaching both
 * listeners. The raw views and the watcher are kept as fields so that unbind can remove exactly
 * what was added.
 */
package com.zenrimex.cyvabex.ui.group;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.ServerMemberSearchTextView;
import com.cyvabex.R;

public class GroupMemberListActivity_ViewBinding implements Unbinder {
  private GroupMemberListActivity target;

  private View stvSearchView;
  private TextWatcher searchTextWatcher;
  private View startCallView;

  public GroupMemberListActivity_ViewBinding(GroupMemberListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.stvSearch, "field 'stvSearch' and method 'onSearchTextChanged'");
    target.stvSearch = Utils.castView(view, R.id.stvSearch, "field 'stvSearch'", ServerMemberSearchTextView.class);
    stvSearchView = view;
    // Only onTextChanged forwards, so the activity hears about every edit, deletions included,
    // while the before and after callbacks do nothing.
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.start_call, "field 'startCallButton' and method 'onClickStartCall'");
    target.startCallButton = Utils.castView(view, R.id.start_call, "field 'startCallButton'", ImageView.class);
    startCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStartCall();
      }
    });
    target.tvEmptyResult = Utils.findRequiredViewAsType(source, R.id.tvEmptyResult, "field 'tvEmptyResult'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    GroupMemberListActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.stvSearch = null;
    target.recyclerView = null;
    target.startCallButton = null;
    target.tvEmptyResult = null;
    target.refreshLayout = null;

    ((TextView) stvSearchView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    stvSearchView = null;
    // Clearing the click listener also drops the anonymous handler, which holds a reference to the
    // activity.
    startCallView.setOnClickListener(null);
    startCallView = null;
  }
}
