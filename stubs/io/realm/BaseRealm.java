// In-memory stand-in for Realm (io.realm.BaseRealm); Realm's native core does not load on a JVM.
package io.realm;

import java.io.Closeable;

/**
 * In-memory stand-in for Realm's BaseRealm: what Realm and DynamicRealm share (closing and the
 * check that an instance is still open).
 */
abstract class BaseRealm implements Closeable {

    abstract boolean isClosed();

    void checkIfValid() {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    @Override
    public abstract void close();
}
