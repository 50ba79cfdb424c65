// In-memory stand-in for Realm (io.realm.RealmResults); Realm's native core does not load on a JVM.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * In-memory stand-in for Realm's RealmResults: the live result of a query. Its rows are the
 * query run again whenever the version the reading thread sees changed since the last read (and
 * on every read inside the thread's own write transaction): on a looper thread a commit of another
 * thread shows when its notification is delivered there, as in Realm; iteration walks a snapshot,
 * so rows may be deleted while iterating.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final BaseRealm realm;
    private final RealmQuery<E> query;
    private List<E> rows;
    private long seenVersion = -1;
    boolean asyncLoadPending;

    RealmResults(BaseRealm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    /** The objects of class element whose field linkField links to owner (@LinkingObjects). */
    static <E> RealmResults<E> linking(RealmStore store, Class<E> element, final String linkField, final Object owner) {
        RealmQuery<E> query = RealmQuery.forTable(null, store, element);
        query.addCondition(obj -> {
            Object v = RealmStore.readField(obj, linkField);
            if (v == owner) {
                return true;
            }
            if (v instanceof List) {
                for (Object e : (List<?>) v) {
                    if (e == owner) {
                        return true;
                    }
                }
            }
            return false;
        });
        return new RealmResults<>(null, query);
    }

    RealmStore store() {
        return query.source.store();
    }

    private List<E> rows() {
        RealmStore store = store();
        long version = store == null ? 0 : store.visibleVersion();
        if (rows == null || store == null || version != seenVersion || store.isWritingHere()) {
            rows = query.evaluate();
            seenVersion = version;
        }
        return rows;
    }

    private RealmQuery.Source asSource() {
        return new RealmQuery.Source() {
            @SuppressWarnings("unchecked")
            @Override
            public List<Object> items() {
                return new ArrayList<>((List<Object>) rows());
            }

            @Override
            public RealmStore store() {
                return RealmResults.this.store();
            }
        };
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    @Override
    public boolean contains(Object o) {
        for (E e : rows()) {
            if (e == o) {
                return true;
            }
        }
        return false;
    }

    @Override
    public E first() {
        List<E> r = rows();
        if (r.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return r.get(0);
    }

    @Override
    public E first(E defaultValue) {
        List<E> r = rows();
        return r.isEmpty() ? defaultValue : r.get(0);
    }

    @Override
    public E last() {
        List<E> r = rows();
        if (r.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return r.get(r.size() - 1);
    }

    @Override
    public E last(E defaultValue) {
        List<E> r = rows();
        return r.isEmpty() ? defaultValue : r.get(r.size() - 1);
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    @Override
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return where().sort(fieldNames, sortOrders).findAll();
    }

    @Override
    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, asSource(), query.clazz);
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<E> r = new ArrayList<>(rows());
        RealmStore store = store();
        if (store == null) {
            return false;
        }
        store.checkWriting();
        for (E e : r) {
            if (e instanceof DynamicRealmObject) {
                ((DynamicRealmObject) e).deleteFromRealm();
            } else if (store.contains(e)) {
                store.delete(e);
            }
        }
        rows = null;
        return !r.isEmpty();
    }

    public boolean deleteLastFromRealm() {
        if (rows().isEmpty()) {
            return false;
        }
        store().delete(rows().get(rows().size() - 1));
        rows = null;
        return true;
    }

    @Override
    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        // This stub always reports loaded, even while asyncLoadPending is set, unlike Realm, where
        // isLoaded gives false for an async query until its first result has arrived.
        return true;
    }

    @Override
    public Number sum(String fieldName) {
        return Aggregates.sum(rows(), fieldName);
    }

    // ---------------------------------------------------------------- listeners

    private void addListener(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (realm != null) {
            realm.checkIfValid();
        }
        CollectionListener entry = new CollectionListener(realm instanceof Realm ? (Realm) realm : null,
                this, listener, this::rows);
        store().addListener(entry);
        if (asyncLoadPending) {
            entry.deliverInitial();
        }
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // A null listener reaches removeListener as its match-all value and removes every listener
        // of these results, unlike Realm, which throws IllegalArgumentException for a null
        // listener.
        store().removeListener(this, listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        // Here too a null listener removes all listeners of these results instead of throwing as
        // Realm does.
        store().removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        store().removeListener(this, null);
    }
}
