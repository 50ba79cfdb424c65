// In-memory stand-in for Realm (io.realm.RealmMigration); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's RealmMigration: upgrades a store opened at an older schema
 * version. The in-memory store starts empty at the configured version, so it is never called.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
