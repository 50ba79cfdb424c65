// In-memory stand-in for Realm (io.realm.RealmModel); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's RealmModel: the marker of classes that the store keeps.
 */
public interface RealmModel {
}
