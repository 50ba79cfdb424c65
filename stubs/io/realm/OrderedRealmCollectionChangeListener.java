// In-memory stand-in for Realm (io.realm.OrderedRealmCollectionChangeListener); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's OrderedRealmCollectionChangeListener: told which rows of a
 * collection were deleted, inserted or changed by a committed write transaction.
 */
public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
