// In-memory stand-in for Realm (io.realm.RealmList); Realm's native core does not load on a JVM.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-memory stand-in for Realm's RealmList: the list field of a model. Unmanaged it is a plain
 * list; the list of a stored object belongs to the in-memory store, and objects added to it are
 * copied into the store as Realm does.
 */
public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final List<Object> items = new ArrayList<>();
    private final RealmStore store;

    public RealmList() {
        this.store = null;
    }

    @SafeVarargs
    public RealmList(E... objects) {
        this.store = null;
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        Collections.addAll(items, objects);
    }

    RealmList(RealmStore store) {
        this.store = store;
    }

    RealmStore store() {
        return store;
    }

    List<Object> raw() {
        return items;
    }

    List<Object> rawObjects() {
        return items;
    }

    private Object managed(E element) {
        if (store != null && element instanceof RealmModel && !store.contains(element)) {
            boolean update = RealmStore.info(element.getClass()).primaryKey != null;
            return store.copy(element, update);
        }
        return element;
    }

    private void checkWrite() {
        if (store != null) {
            store.checkWriting();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int location) {
        return (E) items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int location, E element) {
        checkWrite();
        items.add(location, managed(element));
        modCount++;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E set(int location, E element) {
        checkWrite();
        return (E) items.set(location, managed(element));
    }

    @SuppressWarnings("unchecked")
    @Override
    public E remove(int location) {
        checkWrite();
        modCount++;
        return (E) items.remove(location);
    }

    @Override
    public void clear() {
        checkWrite();
        items.clear();
        modCount++;
    }

    @Override
    public E first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }

    @Override
    public E first(E defaultValue) {
        return items.isEmpty() ? defaultValue : get(0);
    }

    @Override
    public E last() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(items.size() - 1);
    }

    @Override
    public E last(E defaultValue) {
        return items.isEmpty() ? defaultValue : get(items.size() - 1);
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    @Override
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return where().sort(fieldNames, sortOrders).findAll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public RealmQuery<E> where() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        Class<E> clazz = (Class<E>) (items.isEmpty() ? Object.class : items.get(0).getClass());
        return new RealmQuery<>(null, new RealmQuery.Source() {
            @Override
            public List<Object> items() {
                return new ArrayList<>(items);
            }

            @Override
            public RealmStore store() {
                return store;
            }
        }, clazz);
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        store.checkWriting();
        List<Object> copy = new ArrayList<>(items);
        for (Object o : copy) {
            if (store.contains(o)) {
                store.delete(o);
            }
        }
        items.clear();
        return !copy.isEmpty();
    }

    @Override
    public Number sum(String fieldName) {
        // Unlike Realm, whose sum on an unmanaged RealmList throws UnsupportedOperationException,
        // this stub also sums the items of an unmanaged list.
        return Aggregates.sum(items, fieldName);
    }

    @Override
    public boolean isValid() {
        // This stub always returns true, even after the store is closed or the owning object is
        // deleted; Realm returns false for a managed list in either case.
        return true;
    }

    @Override
    public boolean isManaged() {
        return store != null;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    private void addListener(Object listener) {
        if (store == null) {
            throw new IllegalStateException("Only managed RealmList can be observed.");
        }
        store.addListener(new CollectionListener(null, this, listener, () -> items));
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        addListener(listener);
    }

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        addListener(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        if (store != null) {
            store.removeListener(this, listener);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) {
        if (store != null) {
            store.removeListener(this, listener);
        }
    }

    public void removeAllChangeListeners() {
        if (store != null) {
            store.removeListener(this, null);
        }
    }
}
