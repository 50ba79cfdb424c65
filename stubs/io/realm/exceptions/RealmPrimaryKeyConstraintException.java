// In-memory stand-in for Realm (io.realm.exceptions.RealmPrimaryKeyConstraintException); Realm's native core does not load on a JVM.
package io.realm.exceptions;

/**
 * In-memory stand-in for Realm's RealmPrimaryKeyConstraintException: thrown when an object is
 * copied in with a primary key value that is already stored.
 */
public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String detailMessage) {
        super(detailMessage);
    }
}
