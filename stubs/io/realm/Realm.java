// In-memory stand-in for Realm (io.realm.Realm); Realm's native core does not load on a JVM.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory stand-in for Realm's Realm: one thread's handle on an in-memory store. As in Realm,
 * getInstance on the same thread and configuration gives the same instance with a reference count
 * that close() lowers; objects, queries and transactions work on the store shared by all threads.
 * The store lives as long as the process and starts empty, so no migration ever runs.
 */
public class Realm extends BaseRealm {

    private static Context applicationContext;
    private static final ThreadLocal<Map<String, Realm>> THREAD_INSTANCES = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RealmAsyncTransaction");
        t.setDaemon(true);
        return t;
    });

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private int references;
    private boolean closed;
    private boolean inTransaction;

    /**
     * A block of writes run inside one transaction.
     */
    public interface Transaction {
        void execute(Realm realm);

        /**
         * Told on the calling thread after an asynchronous transaction committed.
         */
        interface OnSuccess {
            void onSuccess();
        }

        /**
         * Told on the calling thread after an asynchronous transaction failed and was cancelled.
         */
        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
    }

    static synchronized void checkInit() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
    }

    static synchronized File filesDir() {
        return applicationContext != null ? applicationContext.getFilesDir() : new File(".");
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        // Instances are kept per thread, yet nothing here ties a Realm to its thread: a handle
        // used from another thread keeps working, where Realm throws IllegalStateException on
        // access from the wrong thread.
        Map<String, Realm> instances = THREAD_INSTANCES.get();
        String key = configuration.getRealmFileName();
        Realm realm = instances.get(key);
        if (realm == null || realm.closed) {
            realm = new Realm(configuration, RealmStore.forName(key));
            instances.put(key, realm);
        }
        realm.references++;
        return realm;
    }

    /** The in-memory store has no file to compact. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        return true;
    }

    public String getPath() {
        return configuration.getPath();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        references--;
        if (references > 0) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        store.removeListeners(this);
        Map<String, Realm> instances = THREAD_INSTANCES.get();
        if (instances.get(configuration.getRealmFileName()) == this) {
            instances.remove(configuration.getRealmFileName());
        }
    }

    /** The in-memory store has no file, so there is nothing to copy; Realm reports a file error. */
    public void writeCopyTo(File destination) {
        checkIfValid();
        if (destination == null) {
            throw new IllegalArgumentException("The destination argument cannot be null");
        }
        throw new RealmFileException("The in-memory store has no file to copy to " + destination.getPath(), null);
    }

    /** Shows on this thread what other threads committed. */
    public void refresh() {
        // Runs inside a write transaction too, unlike Realm, which throws IllegalStateException
        // when refresh is called during one.
        checkIfValid();
        store.advance();
    }

    // ---------------------------------------------------------------- transactions

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        store.writeLock.lock();
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        Runnable notifier;
        try {
            notifier = store.commit();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
        notifier.run();
    }

    public void cancelTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        try {
            store.cancel();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    public boolean isInTransaction() {
        return !closed && inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            if (e instanceof Error) {
                throw (Error) e;
            }
            throw new RuntimeException(e);
        }
        if (isInTransaction()) {
            commitTransaction();
        }
    }

    /** Runs the transaction on a background thread with its own instance, as Realm does. */
    public void executeTransactionAsync(final Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction on a background thread with its own instance; onSuccess or onError is
     * then told on the calling thread's looper (at once on the background thread without one).
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        // Returns nothing, where Realm returns a RealmAsyncTask that can cancel the work; a caller
        // without a looper is also accepted when callbacks are given, which Realm rejects with
        // IllegalStateException.
        checkIfValid();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        final RealmConfiguration config = configuration;
        final android.os.Looper looper = android.os.Looper.myLooper();
        final android.os.Handler handler = looper == null ? null : new android.os.Handler(looper);
        ASYNC.execute(() -> {
            Throwable failure = null;
            Realm bgRealm = Realm.getInstance(config);
            try {
                bgRealm.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                bgRealm.close();
            }
            final Throwable error = failure;
            Runnable callback = () -> {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(error);
                }
            };
            if (handler == null) {
                callback.run();
            } else {
                handler.post(callback);
            }
        });
    }

    // ---------------------------------------------------------------- objects

    private void checkWrite() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return RealmQuery.forTable(this, store, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkWrite();
        return store.createObject(clazz, false, null);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        return store.createObject(clazz, true, primaryKeyValue);
    }

    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        checkWrite();
        checkNotNull(object);
        return store.copy(object, false);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects, ImportFlag... flags) {
        checkWrite();
        List<E> result = new ArrayList<>();
        if (objects == null) {
            return result;
        }
        for (E object : objects) {
            checkNotNull(object);
            result.add(store.copy(object, false));
        }
        return result;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        checkWrite();
        checkNotNull(object);
        return store.copy(object, true);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkIfValid();
        if (realmObject == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        return store.detach(realmObject);
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    // ---------------------------------------------------------------- listeners
}
