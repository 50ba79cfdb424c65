// In-memory stand-in for Realm (io.realm.Sort); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's Sort: the order of a sorted query.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
