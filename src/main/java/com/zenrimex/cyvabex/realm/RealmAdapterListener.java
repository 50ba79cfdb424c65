package com.zenrimex.cyvabex.realm;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

/**
 * Forwards the changes of a realm result to a BaseQuickAdapter, shifting each position by a fixed
 * offset, like AdapterChangeListener. After the adapter is told, onItemChanged gets the new size
 * when rows were inserted or deleted, and onDataChanged runs after every change set.
 */
public class RealmAdapterListener<T> implements OrderedRealmCollectionChangeListener<RealmResults<T>> {

    private final BaseQuickAdapter adapter;
    private final int offset;

    public RealmAdapterListener(BaseQuickAdapter adapter, int offset) {
        this.adapter = adapter;
        this.offset = offset;
    }

    @Override
    public void onChange(RealmResults<T> results, OrderedCollectionChangeSet changeSet) {
        OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
        // Last to first, so a removed range does not shift the ranges still to be told.
        for (int i = deletions.length - 1; i >= 0; i--) {
            if (adapter != null) {
                adapter.notifyItemRangeRemoved(deletions[i].startIndex + offset, deletions[i].length);
            }
        }
        OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
        for (OrderedCollectionChangeSet.Range range : insertions) {
            if (adapter != null) {
                adapter.notifyItemRangeInserted(range.startIndex + offset, range.length);
            }
        }
        for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
            if (adapter != null) {
                adapter.notifyItemRangeChanged(range.startIndex + offset, range.length);
            }
        }
        if (deletions.length > 0 || insertions.length > 0) {
            onItemChanged(results.size());
        }
        onDataChanged();
    }

    /**
     * The result's new size, after rows were inserted or deleted.
     */
    public void onItemChanged(int position) {
    }

    public void onDataChanged() {
    }
}
