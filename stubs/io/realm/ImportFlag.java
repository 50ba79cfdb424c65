// In-memory stand-in for Realm (io.realm.ImportFlag); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's ImportFlag: options of copyToRealm and copyToRealmOrUpdate.
 * The in-memory store writes every field either way.
 */
public enum ImportFlag {
}
