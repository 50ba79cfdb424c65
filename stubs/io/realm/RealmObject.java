// In-memory stand-in for Realm (io.realm.RealmObject); Realm's native core does not load on a JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * In-memory stand-in for Realm's RealmObject: the base class of stored models. An object is
 * managed once it was copied into or created in the in-memory store, and valid until deleted.
 */
public abstract class RealmObject implements RealmModel {

    /** The store that holds (or held) this object; null while unmanaged. */
    transient RealmStore realmStore;
    transient boolean asyncLoadPending;

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public final boolean isValid() {
        return isValid(this);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    static <E extends RealmModel> void deleteFromRealm(E object) {
        if (object instanceof DynamicRealmObject) {
            ((DynamicRealmObject) object).dynamicDelete();
            return;
        }
        RealmStore store = RealmStore.ownerOf(object);
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.delete(object);
    }

    static <E extends RealmModel> boolean isValid(E object) {
        return object != null && RealmStore.isValid(object);
    }

    static <E extends RealmModel> boolean isManaged(E object) {
        return object != null && RealmStore.isManaged(object);
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        listen(this, listener);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        listen(this, listener);
    }

    public final void removeAllChangeListeners() {
        removeAllChangeListeners(this);
    }

    static <E extends RealmModel> void removeAllChangeListeners(E object) {
        RealmStore store = RealmStore.ownerOf(object);
        // This stub silently ignores an unmanaged object here, whereas Realm throws
        // IllegalArgumentException when listeners are removed from an object created outside of
        // Realm.
        if (store != null) {
            store.removeListener(object, null);
        }
    }

    private static void listen(Object object, Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        RealmStore store = RealmStore.ownerOf(object);
        if (store == null) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        ObjectListener entry = new ObjectListener(store, object, listener);
        store.addListener(entry);
        if (object instanceof RealmObject && ((RealmObject) object).asyncLoadPending) {
            ((RealmObject) object).asyncLoadPending = false;
            entry.post(() -> entry.call(null));
        }
    }

    /** A listener on one stored object, told which of its fields a commit changed. */
    private static final class ObjectListener extends RealmStore.ListenerEntry {
        private final RealmStore store;
        private Object[] lastValues;
        private boolean pending;

        ObjectListener(RealmStore store, Object owner, Object listener) {
            super(null, owner, listener);
            this.store = store;
            this.lastValues = values();
        }

        private Object[] values() {
            List<Field> fields = RealmStore.info(owner.getClass()).fields;
            Object[] v = new Object[fields.size()];
            for (int i = 0; i < v.length; i++) {
                Object value = RealmStore.get(owner, fields.get(i));
                v[i] = value instanceof List ? new ArrayList<>((List<?>) value) : value;
            }
            return v;
        }

        @Override
        void collect(Map<Object, Boolean> changedObjects) {
            synchronized (this) {
                pending = true;
            }
        }

        @Override
        void deliver() {
            synchronized (this) {
                if (!pending) {
                    return;
                }
                pending = false;
            }
            if (!store.isListening(this)) {
                return;
            }
            final boolean deleted = !store.contains(owner);
            final List<String> changed = new ArrayList<>();
            if (!deleted) {
                Object[] now = values();
                List<Field> fields = RealmStore.info(owner.getClass()).fields;
                for (int i = 0; i < now.length; i++) {
                    if (!Objects.equals(now[i], lastValues[i])) {
                        changed.add(fields.get(i).getName());
                    }
                }
                lastValues = now;
                if (changed.isEmpty()) {
                    return;
                }
            } else {
                store.removeListener(owner, listener);
            }
            call(() -> deleted);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void call(ObjectChangeSet changeSet) {
            if (listener instanceof RealmObjectChangeListener) {
                ((RealmObjectChangeListener) listener).onChange((RealmModel) owner, changeSet);
            } else if (listener instanceof RealmChangeListener) {
                ((RealmChangeListener) listener).onChange(owner);
            }
        }
    }
}
