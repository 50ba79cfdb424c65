// In-memory stand-in for Realm (io.realm.OrderedRealmCollection); Realm's native core does not load on a JVM.
package io.realm;

import java.util.List;

/**
 * In-memory stand-in for Realm's OrderedRealmCollection: a list of stored objects (a query
 * result or a RealmList) with Realm's extra members.
 */
public interface OrderedRealmCollection<E> extends List<E> {

    E first();

    E first(E defaultValue);

    E last();

    E last(E defaultValue);

    RealmResults<E> sort(String fieldName);

    RealmResults<E> sort(String fieldName, Sort sortOrder);

    RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders);

    RealmQuery<E> where();

    boolean deleteAllFromRealm();

    Number sum(String fieldName);

    boolean isValid();

    boolean isManaged();

    boolean isLoaded();
}
