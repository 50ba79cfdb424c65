// In-memory stand-in for Realm (io.realm.CollectionListener); Realm's native core does not load on a JVM.
package io.realm;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory stand-in for Realm's collection notifications: one listener on a RealmResults or a
 * RealmList, told after a commit that changed the collection's rows or the stored values of its
 * rows, on the thread (looper) that added it.
 */
final class CollectionListener extends RealmStore.ListenerEntry {

    interface Rows {
        List<?> currentRows();
    }

    private final Rows rows;
    private List<?> lastRows;
    private final Map<Object, Boolean> pendingChanged = new IdentityHashMap<>();
    private boolean pending;

    CollectionListener(Realm realm, Object owner, Object listener, Rows rows) {
        super(realm, owner, listener);
        this.rows = rows;
        this.lastRows = new ArrayList<>(rows.currentRows());
    }

    @Override
    void collect(Map<Object, Boolean> changedObjects) {
        synchronized (pendingChanged) {
            pendingChanged.putAll(changedObjects);
            pending = true;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    void deliver() {
        Map<Object, Boolean> changed;
        synchronized (pendingChanged) {
            if (!pending) {
                return;
            }
            changed = new IdentityHashMap<>(pendingChanged);
            pendingChanged.clear();
            pending = false;
        }
        if (!stillRegistered()) {
            return;
        }
        List<?> now = new ArrayList<>(rows.currentRows());
        CollectionChanges changes = CollectionChanges.between(lastRows, now, changed);
        lastRows = now;
        if (changes.isEmpty()) {
            return;
        }
        call(changes);
    }

    /** Tells the listener that the (already loaded) asynchronous query has its first result. */
    void deliverInitial() {
        post(() -> {
            if (stillRegistered()) {
                lastRows = new ArrayList<>(rows.currentRows());
                call(CollectionChanges.initial());
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void call(OrderedCollectionChangeSet changes) {
        if (listener instanceof OrderedRealmCollectionChangeListener) {
            ((OrderedRealmCollectionChangeListener) listener).onChange(owner, changes);
        } else if (listener instanceof RealmChangeListener) {
            ((RealmChangeListener) listener).onChange(owner);
        }
    }

    private boolean stillRegistered() {
        RealmStore store = owner instanceof RealmResults ? ((RealmResults<?>) owner).store()
                : ((RealmList<?>) owner).store();
        return store != null && store.isListening(this);
    }
}
