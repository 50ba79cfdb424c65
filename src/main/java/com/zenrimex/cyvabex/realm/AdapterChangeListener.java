/*
 * Turns Realm ordered-collection change sets into range notifications on a BaseQuickAdapter.
 * onChange casts the collection to RealmResults and hands it to applyChangeSet. That method
 * reports deletions, then insertions, then changes, and afterwards runs two hooks that do nothing
 * here and are public for subclasses to override. With a null adapter no notification is sent, but
 * the hooks still run.
 */
package com.zenrimex.cyvabex.realm;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

public class AdapterChangeListener<T> implements OrderedRealmCollectionChangeListener {

    private BaseQuickAdapter adapter;
    /**
     * Added to every Realm index; with offset 1, a change at collection index 0 is reported at
     * adapter position 1.
     */
    private int offset;

    public void applyChangeSet(RealmResults<T> element, OrderedCollectionChangeSet changeSet) {
        // Collection positions are shifted by offset before they reach the adapter
        OrderedCollectionChangeSet.Range[] deletionRanges = changeSet.getDeletionRanges();
        // Deletion ranges are walked from last to first so that each removal leaves the positions
        // of the ranges not yet reported unchanged.
        for (int i = deletionRanges.length - 1; i >= 0; i--) {
            OrderedCollectionChangeSet.Range range = deletionRanges[i];
            if (adapter != null) {
                adapter.notifyItemRangeRemoved(range.startIndex + offset, range.length);
            }
        }

        OrderedCollectionChangeSet.Range[] insertionRanges = changeSet.getInsertionRanges();
        for (OrderedCollectionChangeSet.Range range : insertionRanges) {
            if (adapter != null) {
                adapter.notifyItemRangeInserted(range.startIndex + offset, range.length);
            }
        }

        OrderedCollectionChangeSet.Range[] changeRanges = changeSet.getChangeRanges();
        for (OrderedCollectionChangeSet.Range range : changeRanges) {
            if (adapter != null) {
                adapter.notifyItemRangeChanged(range.startIndex + offset, range.length);
            }
        }

        // Only inserts or deletes can change the size, so a change set with nothing but
        // modifications skips onItemCountChanged.
        if (deletionRanges.length > 0 || insertionRanges.length > 0) {
            onItemCountChanged(element.size());
        }

        onChangeComplete();
    }

    @Override
    public void onChange(Object object, OrderedCollectionChangeSet changeSet) {
        applyChangeSet((RealmResults<T>) object, changeSet);
    }

    public AdapterChangeListener(BaseQuickAdapter adapter, int offset) {
        super();
        this.adapter = adapter;
        this.offset = offset;
    }

    public void onChangeComplete() {

    }

    public void onItemCountChanged(int count) {

    }
}
