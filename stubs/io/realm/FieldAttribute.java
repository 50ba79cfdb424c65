// In-memory stand-in for Realm (io.realm.FieldAttribute); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's FieldAttribute, used when a migration adds fields.
 */
public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
