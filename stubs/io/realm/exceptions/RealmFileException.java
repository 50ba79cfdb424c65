// In-memory stand-in for Realm (io.realm.exceptions.RealmFileException); Realm's native core does not load on a JVM.
package io.realm.exceptions;

/**
 * In-memory stand-in for Realm's RealmFileException: a store file could not be written.
 */
public class RealmFileException extends RuntimeException {
    public RealmFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
