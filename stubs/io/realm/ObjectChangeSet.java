// In-memory stand-in for Realm (io.realm.ObjectChangeSet); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's ObjectChangeSet: whether a committed write transaction deleted the
 * stored object it is about.
 */
public interface ObjectChangeSet {
    boolean isDeleted();
}
