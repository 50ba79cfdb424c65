// In-memory stand-in for Realm (io.realm.RealmObjectChangeListener); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's RealmObjectChangeListener: told which fields of one stored
 * object a committed write transaction changed, or that it was deleted.
 */
public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
