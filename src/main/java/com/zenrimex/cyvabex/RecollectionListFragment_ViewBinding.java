package com.zenrimex.cyvabex;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.a.c;

import com.cyvabex.AppResources;

/**
 * Binds the empty-state view to text_view_empty and the RecyclerView to list. Both are used in
 * onViewCreated.
 */
public class RecollectionListFragment_ViewBinding implements Unbinder {
  private RecollectionListFragment target;

  public RecollectionListFragment_ViewBinding(RecollectionListFragment target, View source) {
    this.target = target;

    target.mEmptyView = c.a(source, AppResources.id.text_view_empty, "field 'mEmptyView'");
    target.mRecyclerView = c.b(source, AppResources.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }
}
