/*
 * RecyclerView adapter over a Realm ordered collection. When autoUpdate is set, it turns Realm
 * change sets into fine-grained notify calls instead of full refreshes. An optional header takes
 * adapter position 0, so collection index i is shown at position i+1. The change listener is
 * registered while the adapter is attached and is moved by updateCollection. When a RecyclerView
 * is given, CallLog rows also get neighbour refreshes and auto-scrolling, and a DataObserver hears
 * about inserts and deletes.
 */
package com.zenrimex.cyvabex.base;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.MarkResult;
import com.zenrimex.cyvabex.im.MessageListItems;
import com.zenrimex.cyvabex.rx.RxBus;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;

public abstract class RealmRecyclerAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    /**
     * Must be a RealmResults or a RealmList when autoUpdate is on; any other type makes the
     * listener methods throw.
     */
    private OrderedRealmCollection<T> collection;

    private final boolean autoUpdate;
    private final OrderedRealmCollectionChangeListener collectionListener;
    private boolean hasHeader;
    private DataObserver observer;
    private RecyclerView recyclerView;
    private boolean autoScroll = true;

    public RealmRecyclerAdapter(OrderedRealmCollection<T> data, boolean autoUpdate, boolean hasHeader, RecyclerView recyclerView) {
        this.collection = data;
        this.autoUpdate = autoUpdate;
        // Without autoUpdate no listener exists, and every listener path below is skipped.
        this.collectionListener = this.autoUpdate ? createCollectionListener() : null;
        this.hasHeader = hasHeader;
        this.recyclerView = recyclerView;
    }

    private OrderedRealmCollectionChangeListener createCollectionListener() {
        return (object, changeSet) -> onCollectionChanged(object, changeSet);
    }

    private void onCollectionChanged(Object o, OrderedCollectionChangeSet changeSet) {
        // delete
        OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
        // Deletion ranges are walked from last to first so that each notify uses indices not yet
        // shifted by an earlier removal.
        for (int i = deletions.length - 1; i >= 0; i--) {
            OrderedCollectionChangeSet.Range range = deletions[i];
            notifyItemRangeRemoved(hasHeader ? range.startIndex + 1 : range.startIndex, range.length);
            if (recyclerView != null) {
                // After a removal, the CallLog rows at the indices next to the removed range are
                // redrawn.
                if (range.startIndex + range.length - 1 < getRealItemCount() && getItem(range.startIndex + range.length - 1) instanceof CallLog) {
                    notifyItemChanged(range.startIndex + range.length - 1);
                }
                if (range.startIndex - 1 >= 0 && getItem(range.startIndex - 1) instanceof CallLog) {
                    notifyItemChanged(range.startIndex - 1);
                }
            }
        }

        // insert
        OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
        for (OrderedCollectionChangeSet.Range range : insertions) {
            notifyItemRangeInserted(hasHeader ? range.startIndex + 1 : range.startIndex, range.length);
            if (recyclerView != null) {
                // Only the first inserted item of each range is checked for the CallLog handling.
                T item = getItem(range.startIndex);
                if (item instanceof CallLog) {
                    CallLog callLog = (CallLog) item;
                    // Scrolls to the end when autoScroll is on, when the new call log is outgoing,
                    // or when the user was already at the end. After one item is inserted, a last
                    // visible position equal to the real count minus 2 means the previous last row
                    // was showing: real count 10 with last visible 8.
                    if (autoScroll || !callLog.isIncoming() ||
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == getRealItemCount() - 2) {
                        recyclerView.scrollToPosition(getItemCount() - 1);
                        // The second scroll is posted so it runs after the layout pass, when the
                        // last row's view exists and has a measured height.
                        recyclerView.post(this::scrollToLast);
                    } else if (callLog.isIncoming()) {
                        // An incoming call log that is not scrolled into view is posted on RxBus
                        // as a MarkResult with false.
                        RxBus.getInstance().post(new MarkResult(callLog.getMsgId(), false));
                    }
                    if (range.startIndex - 1 >= 0) {
                        CallLog preCallLog = (CallLog) getItem(range.startIndex - 1);
                        // The preceding row is redrawn when both it and the new row are incoming.
                        if (preCallLog != null && preCallLog.isIncoming() && preCallLog.isIncoming() == callLog.isIncoming()) {
                            notifyItemChanged(range.startIndex - 1);
                        }
                    }
                }
            }
            if (this.observer != null) {
                this.observer.onRangeChanged(range.startIndex, range.length);
            }
        }
        // onChanged fires once per change set, after the insertion onRangeChanged calls, and only
        // if rows were added or removed.
        if (deletions.length > 0 || insertions.length > 0) {
            if (this.observer != null) {
                this.observer.onChanged();
            }
        }

        // update
        for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
            notifyItemRangeChanged(hasHeader ? range.startIndex + 1 : range.startIndex, range.length);
            if (recyclerView != null) {
                T item = getItem(range.startIndex);
                if (item instanceof CallLog) {
                    CallLog callLog = (CallLog) item;
                    // For call logs that pass the state 108 or type 16 check, a FlaggedCallLog
                    // event is posted. The incoming row before or the outgoing row after is then
                    // redrawn when that neighbour does not pass the same check.
                    if (callLog.getState() == 108 || callLog.getType() == 16) {
                        RxBus.getInstance().post(new MessageListItems.FlaggedCallLog(false, callLog));
                        if (range.startIndex - 1 >= 0) {
                            CallLog preCallLog = (CallLog) getItem(range.startIndex - 1);
                            if (!(preCallLog.getState() == 108 || preCallLog.getType() == 16) && callLog.isIncoming() && preCallLog.isIncoming()) {
                                notifyItemChanged(range.startIndex - 1);
                            }
                        }
                        if (range.startIndex + 1 < getRealItemCount()) {
                            CallLog nextCallLog = (CallLog) getItem(range.startIndex + 1);
                            if (!(nextCallLog.getState() == 108 || nextCallLog.getType() == 16) && !callLog.isIncoming() && !nextCallLog.isIncoming()) {
                                notifyItemChanged(range.startIndex + 1);
                            }
                        }
                    }
                }
            }
        }
    }

    private void scrollToLast() {
        final View last = recyclerView.getLayoutManager().findViewByPosition(getItemCount() - 1);

        // Does nothing if the last row is not laid out.
        if (last != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(getItemCount() - 1, -last.getMeasuredHeight());
        }
    }

    public RealmRecyclerAdapter(OrderedRealmCollection<T> data, boolean autoUpdate, RecyclerView recyclerView) {
        this(data, autoUpdate, false, recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener lives only while the adapter is attached, so a detached adapter receives no
        // Realm callbacks.
        if (autoUpdate && hasValidCollection()) {
            addListener(collection);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (autoUpdate && hasValidCollection()) {
            removeListener(collection);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the header row and 2 marks every data row.
        if (hasHeader && position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        // A null or invalid collection counts as empty, so only the header, if there is one, is
        // shown.
        int count = hasValidCollection() ? collection.size() : 0;
        if (hasHeader) {
            count++;
        }
        return count;
    }

    public int getRealItemCount() {
        if (hasHeader) {
            return getItemCount() - 1;
        } else {
            return getItemCount();
        }
    }

    /**
     * Takes a collection index, not an adapter position; with a header, pass the position minus 1.
     */
    public T getItem(int index) {
        return hasValidCollection() ? collection.get(index) : null;
    }

    public OrderedRealmCollection<T> getCollection() {
        return collection;
    }

    public void updateCollection(OrderedRealmCollection<T> data) {
        // The listener moves from the old collection to the new one before the swap, and a null
        // collection simply drops it.
        if (autoUpdate) {
            if (hasValidCollection()) {
                removeListener(collection);
            }
            if (data != null) {
                addListener(data);
            }
        }
        this.collection = data;
        // A full refresh is used, since the old and new collections share no change set.
        notifyDataSetChanged();
    }

    public void setObserver(DataObserver observer) {
        this.observer = observer;
        if (this.observer != null) {
            // A new observer is told onChanged at once so it can read the current state.
            this.observer.onChanged();
        }
    }

    public interface DataObserver {

        void onChanged();

        void onRangeChanged(int positionStart, int itemCount);
    }

    private void addListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) {
            ((RealmResults) data).addChangeListener(collectionListener);
        } else if (data instanceof RealmList) {
            //noinspection unchecked
            ((RealmList) data).addChangeListener(collectionListener);
        } else {
            // Any other collection type fails with IllegalArgumentException instead of going
            // without updates.
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    private void removeListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) {
            ((RealmResults) data).removeChangeListener(collectionListener);
        } else if (data instanceof RealmList) {
            //noinspection unchecked
            ((RealmList) data).removeChangeListener(collectionListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    private boolean hasValidCollection() {
        return collection != null && collection.isValid();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row's place rather than its data.
        return position;
    }


    public void setAutoScroll(boolean autoScroll) {
        // When false, incoming call logs scroll the list only if the user is already at the end.
        this.autoScroll = autoScroll;
    }

}
