// In-memory stand-in for Realm (io.realm.RealmChangeListener); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's RealmChangeListener: told after a committed write transaction
 * changed what it watches.
 */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
