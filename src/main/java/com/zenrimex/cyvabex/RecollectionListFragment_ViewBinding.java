/*
 * Looks up the fragment's empty view and RecyclerView by id when constructed; findRequiredView
 * fails if either view is missing. unbind clears both fields and may run only once.
 */
package com.zenrimex.cyvabex;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class RecollectionListFragment_ViewBinding implements Unbinder {
  private RecollectionListFragment target;

  public RecollectionListFragment_ViewBinding(RecollectionListFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredView(source, R.id.text_view_empty, "field 'mEmptyView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }

    @Override
    public void unbind() {
        RecollectionListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a second unbind call reaches the IllegalStateException
        // above.
        this.target = null;

        target.mEmptyView = null;
        target.mRecyclerView = null;
    }
}
