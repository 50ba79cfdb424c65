// In-memory stand-in for Realm (io.realm.Case); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's Case: whether string conditions compare case-sensitively.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
