/*
 * Mirrors a Realm query of conversations as a list of MessageEntry rows and tells an adapter
 * exactly which positions changed. At most one header sits at index 0, with at most one extra slot
 * right after it. Conversation rows start at headerCount + footerCount, and every Realm index is
 * shifted by that offset. attach and detach register this list as the results' change listener.
 * Each change set is applied in applyChanges.
 */
package com.zenrimex.cyvabex.ui.tab.message;

import com.zenrimex.cyvabex.calllog.Conversation;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RealmMessageList extends ArrayList<MessageEntry> implements OrderedRealmCollectionChangeListener {

    /**
     * Receives positions in this combined list, not Realm indexes. onBatchEnd is called once at
     * the end of each applyChanges.
     */
    interface AdapterNotifier {
        void notifyItemRangeRemoved(int positionStart, int itemCount);

        void notifyItemRangeInserted(int positionStart, int itemCount);

        void notifyItemRangeChanged(int positionStart, int itemCount);

        void onBatchEnd();
    }

    private final RealmResults<Conversation> results;
    /**
     * Stays 0 or 1, because addFirst replaces an existing header instead of adding a second one.
     * footerCount is limited the same way by addLast.
     */
    private int headerCount;
    private int footerCount;
    private final AdapterNotifier notifier;

    @Override
    public void onChange(Object results, OrderedCollectionChangeSet changeSet) {
        // The cast holds because attach registers this listener only on the
        // RealmResults<Conversation> passed to the constructor.
        applyChanges((RealmResults<Conversation>) results, changeSet);
    }

    RealmMessageList(RealmResults<Conversation> results, AdapterNotifier notifier) {
        this.results = results;
        this.notifier = notifier;
    }

    /**
     * With a header already present, the entry replaces it and is reported as a change. Otherwise
     * it is inserted at 0, and every later position moves down by one.
     */
    public void addFirst(MessageEntry entry) {
        if (headerCount > 0) {
            set(0, entry);
            notifier.notifyItemRangeChanged(0, 1);
        } else {
            add(0, entry);
            headerCount++;
            notifier.notifyItemRangeInserted(0, 1);
        }
    }

    public void removeFirst() {
        if (headerCount > 0) {
            remove(0);
            headerCount--;
            notifier.notifyItemRangeRemoved(0, 1);
        }
    }

    /**
     * The extra slot goes at index headerCount, ahead of the conversation rows, not at the end of
     * the list. With one header it sits at 1, and conversations start at 2.
     */
    public void addLast(MessageEntry entry) {
        if (footerCount > 0) {
            set(getHeaderCount(), entry);
            notifier.notifyItemRangeChanged(getHeaderCount(), 1);
        } else {
            add(getHeaderCount(), entry);
            footerCount++;
            notifier.notifyItemRangeInserted(getHeaderCount(), 1);
        }
    }

    public void removeLast() {
        if (footerCount > 0) {
            remove(getHeaderCount());
            footerCount--;
            notifier.notifyItemRangeRemoved(getHeaderCount(), 1);
        }
    }

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Must be paired with detach; otherwise changes keep being applied to this list after its
     * adapter is gone.
     */
    public void attach() {
        results.addChangeListener(this);
    }

    public void detach() {
        results.removeChangeListener(this);
    }

    public void applyChanges(RealmResults<Conversation> results, OrderedCollectionChangeSet changeSet) {
        try {
            // For deletions, the adapter has to be notified in reverse order.
            if (changeSet.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                // Appends one entry for every result after whatever header or extra rows already
                // exist. With both rows present and 5 results, oldSize is 2 and the insert is
                // reported as (2, 5).
                int oldSize = size();
                for (Conversation item : results) {
                    add(new MessageEntry(item));
                }
                notifier.notifyItemRangeInserted(oldSize, size() - oldSize);

            } else {
                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                // Deletion ranges are processed from the last one backward, so removals at higher
                // indexes do not shift the positions of lower ranges still waiting. With offset 1
                // and ranges {1, len 2} and {5, len 1}, index 6 goes first, then 3, then 2.
                for (int r = deletions.length - 1; r >= 0; r--) {
                    OrderedCollectionChangeSet.Range range = deletions[r];
                    // Inside a range, removal also runs from high to low. The i < size() check
                    // skips any index beyond the list end instead of throwing.
                    for (int i = range.startIndex + headerCount + footerCount + range.length - 1; i >= range.startIndex + headerCount + footerCount && i < size(); i--) {
                        remove(i);
                        notifier.notifyItemRangeRemoved(i, 1);
                    }
                }
                // Insertions run after all deletions, and results.get(i) reads the new state, so
                // Realm's insertion indexes (which refer to the new collection) line up with the
                // list as it stands once deletions are done.
                for (OrderedCollectionChangeSet.Range range : changeSet.getInsertionRanges()) {
                    for (int i = range.startIndex; i < range.startIndex + range.length; i++) {
                        add(headerCount + footerCount + i, new MessageEntry(results.get(i)));
                    }
                    notifier.notifyItemRangeInserted(headerCount + footerCount + range.startIndex, range.length);
                }
                // Changed ranges replace no entries; the adapter is only asked to rebind those
                // positions.
                for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
                    notifier.notifyItemRangeChanged(headerCount + footerCount + range.startIndex, range.length);
                }
            }
        } finally {
            // Runs even if a change step throws, so the adapter always sees the end of the batch.
            notifier.onBatchEnd();
        }
    }
}
