// In-memory stand-in for Realm (io.realm.RealmStore); Realm's native core does not load on a JVM.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * In-memory stand-in for Realm's storage engine: one store per configuration name, kept for the
 * life of the process. Stored objects are instances of the model classes themselves; their
 * persisted fields (all instance fields but static, transient, @Ignore and @LinkingObjects ones)
 * are read and written by reflection. A write transaction takes the store's lock and a snapshot
 * of every stored value; cancelTransaction restores it, commitTransaction copies newly linked
 * objects in, raises the version and tells the change listeners: those of the committing looper
 * thread at once, those of another looper thread on that thread, where the new version becomes
 * visible to its results together with them (RealmResults reads the version its thread sees).
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, ModelInfo> MODELS = new ConcurrentHashMap<>();
    /** Owners of stored objects that do not extend RealmObject. */
    private static final Map<Object, RealmStore> MODEL_OWNERS = new IdentityHashMap<>();

    final String name;
    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private final Map<Object, Boolean> stored = new IdentityHashMap<>();
    private final List<ListenerEntry> listeners = new ArrayList<>();
    private volatile long version;
    private volatile boolean writing;
    private Snapshot snapshot;
    /** The version each looper thread reads: a commit on another thread shows there with its notifications. */
    private final Map<Looper, Long> visible = new HashMap<>();

    private RealmStore(String name) {
        this.name = name;
    }

    static synchronized RealmStore forName(String name) {
        RealmStore store = STORES.get(name);
        if (store == null) {
            store = new RealmStore(name);
            STORES.put(name, store);
        }
        return store;
    }

    // ---------------------------------------------------------------- model metadata

    static final class ModelInfo {
        final List<Field> fields = new ArrayList<>();
        final List<Field> linkingFields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;
    }

    static ModelInfo info(Class<?> cls) {
        ModelInfo info = MODELS.get(cls);
        if (info != null) {
            return info;
        }
        info = new ModelInfo();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                if (f.isAnnotationPresent(LinkingObjects.class)) {
                    info.linkingFields.add(f);
                    info.byName.put(f.getName(), f);
                    continue;
                }
                if (Modifier.isTransient(mod) || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                info.fields.add(f);
                info.byName.put(f.getName(), f);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    info.primaryKey = f;
                }
            }
        }
        MODELS.put(cls, info);
        return info;
    }

    static Object get(Object obj, Field f) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object obj, Field f, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of one field of a stored or unmanaged object, or of a DynamicRealmObject. */
    static Object readField(Object obj, String fieldName) {
        if (obj instanceof DynamicRealmObject) {
            return ((DynamicRealmObject) obj).get(fieldName);
        }
        Field f = info(obj.getClass()).byName.get(fieldName);
        if (f == null) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + obj.getClass().getSimpleName());
        }
        return get(obj, f);
    }

    // ---------------------------------------------------------------- ownership

    static RealmStore ownerOf(Object obj) {
        if (obj instanceof RealmObject) {
            return ((RealmObject) obj).realmStore;
        }
        synchronized (MODEL_OWNERS) {
            return MODEL_OWNERS.get(obj);
        }
    }

    private static void setOwner(Object obj, RealmStore store) {
        if (obj instanceof RealmObject) {
            ((RealmObject) obj).realmStore = store;
        } else {
            synchronized (MODEL_OWNERS) {
                MODEL_OWNERS.put(obj, store);
            }
        }
    }

    /** What findFirstAsync returns when nothing matches: managed by the store but not valid. */
    static <E> E placeholder(Class<E> cls, RealmStore store) {
        E obj = newInstance(cls);
        if (store != null) {
            setOwner(obj, store);
        }
        return obj;
    }

    synchronized boolean contains(Object obj) {
        return stored.containsKey(obj);
    }

    static boolean isManaged(Object obj) {
        return obj instanceof DynamicRealmObject || ownerOf(obj) != null;
    }

    static boolean isValid(Object obj) {
        if (obj instanceof DynamicRealmObject) {
            return ((DynamicRealmObject) obj).dynamicValid();
        }
        RealmStore owner = ownerOf(obj);
        return owner == null || owner.contains(obj);
    }

    long version() {
        return version;
    }

    boolean isWriting() {
        return writing;
    }

    /** The version the calling thread reads: the newest, except on a looper thread before a commit's notification. */
    synchronized long visibleVersion() {
        Looper looper = Looper.myLooper();
        // A thread without a looper reads the newest commit on every call in this stub, unlike
        // Realm, where such a thread stays on the version it has until refresh or its next write
        // transaction.
        if (looper == null || (writing && writeLock.isHeldByCurrentThread())) {
            return version;
        }
        Long seen = visible.get(looper);
        if (seen == null) {
            visible.put(looper, version);
            return version;
        }
        return seen;
    }

    /** Shows the newest version on the calling thread (Realm.refresh). */
    synchronized void advance() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            visible.put(looper, version);
        }
    }

    boolean isWritingHere() {
        return writing && writeLock.isHeldByCurrentThread();
    }

    // ---------------------------------------------------------------- reads

    /** The stored objects of one class, in insertion order (a copy). */
    synchronized List<Object> all(Class<?> cls) {
        List<Object> table = tables.get(cls);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    private List<Object> table(Class<?> cls) {
        List<Object> table = tables.get(cls);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(cls, table);
        }
        return table;
    }

    private Object findByPrimaryKey(Class<?> cls, Field pk, Object value) {
        List<Object> table = tables.get(cls);
        if (table == null) {
            return null;
        }
        for (Object o : table) {
            if (Values.same(get(o, pk), value)) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- writes

    void checkWriting() {
        if (!writing || !writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    synchronized void begin() {
        writing = true;
        snapshot = new Snapshot();
    }

    <E> E createObject(Class<E> cls, boolean withKey, Object primaryKeyValue) {
        checkWriting();
        synchronized (this) {
            ModelInfo info = info(cls);
            // When withKey is false, the object is created even if the class has a @PrimaryKey and
            // keeps that field's default value, unlike Realm, whose createObject without a key
            // value throws for such a class.
            if (withKey) {
                if (info.primaryKey == null) {
                    throw new IllegalArgumentException(cls.getSimpleName() + " has no primary key defined");
                }
                if (findByPrimaryKey(cls, info.primaryKey, primaryKeyValue) != null) {
                    throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + primaryKeyValue);
                }
            }
            E obj = newInstance(cls);
            for (Field f : info.fields) {
                if (RealmList.class.isAssignableFrom(f.getType())) {
                    set(obj, f, new RealmList<>(this));
                }
            }
            if (withKey) {
                set(obj, info.primaryKey, Values.coerce(primaryKeyValue, info.primaryKey.getType()));
            }
            attach(obj);
            return obj;
        }
    }

    /** copyToRealm (update false) and copyToRealmOrUpdate (update true) of one object and what it links. */
    <E> E copy(E source, boolean update) {
        checkWriting();
        synchronized (this) {
            return copyInto(source, update, new IdentityHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    private <E> E copyInto(E source, boolean update, Map<Object, Object> done) {
        if (source == null) {
            return null;
        }
        if (stored.containsKey(source)) {
            return source;
        }
        Object already = done.get(source);
        if (already != null) {
            return (E) already;
        }
        RealmStore owner = ownerOf(source);
        if (owner != null && owner != this) {
            throw new IllegalArgumentException("Objects which belong to another Realm cannot be copied in.");
        }
        if (owner == this) {
            throw new IllegalArgumentException("The object has been deleted from the Realm.");
        }
        Class<E> cls = (Class<E>) source.getClass();
        ModelInfo info = info(cls);
        E target = null;
        if (info.primaryKey != null) {
            Object key = get(source, info.primaryKey);
            Object existing = findByPrimaryKey(cls, info.primaryKey, key);
            if (existing != null) {
                if (!update) {
                    throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key);
                }
                target = (E) existing;
            }
        } else if (update) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + cls);
        }
        boolean created = target == null;
        if (created) {
            target = newInstance(cls);
        }
        done.put(source, target);
        for (Field f : info.fields) {
            set(target, f, copyValue(get(source, f), update, done));
        }
        if (created) {
            attach(target);
        }
        return target;
    }

    private Object copyValue(Object value, boolean update, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyInto(value, update && info(value.getClass()).primaryKey != null, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>(this);
            for (Object element : (List<?>) value) {
                list.raw().add(copyValue(element, update, done));
            }
            return list;
        }
        if (value instanceof java.util.Date) {
            return new java.util.Date(((java.util.Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    /** copyFromRealm: a detached copy of a stored object and what it links, which later commits don't reach. */
    <E> E detach(E source) {
        synchronized (this) {
            if (!stored.containsKey(source)) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            return detachInto(source, new IdentityHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    private <E> E detachInto(E source, Map<Object, Object> done) {
        Object already = done.get(source);
        if (already != null) {
            return (E) already;
        }
        E target = newInstance((Class<E>) source.getClass());
        done.put(source, target);
        for (Field f : info(source.getClass()).fields) {
            set(target, f, detachValue(get(source, f), done));
        }
        return target;
    }

    private Object detachValue(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return detachInto(value, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (List<?>) value) {
                list.add(detachValue(element, done));
            }
            return list;
        }
        if (value instanceof java.util.Date) {
            return new java.util.Date(((java.util.Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    private void attach(Object obj) {
        table(obj.getClass()).add(obj);
        stored.put(obj, Boolean.TRUE);
        setOwner(obj, this);
        ModelInfo info = info(obj.getClass());
        for (Field f : info.fields) {
            if (RealmList.class.isAssignableFrom(f.getType()) && get(obj, f) == null) {
                set(obj, f, new RealmList<>(this));
            }
        }
        for (Field f : info.linkingFields) {
            set(obj, f, linkingResults(obj, f));
        }
    }

    private RealmResults<?> linkingResults(Object owner, Field f) {
        String linkField = f.getAnnotation(LinkingObjects.class).value();
        Class<?> element = Object.class;
        Type type = f.getGenericType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                element = (Class<?>) arg;
            }
        }
        return RealmResults.linking(this, element, linkField, owner);
    }

    void delete(Object obj) {
        checkWriting();
        synchronized (this) {
            if (stored.remove(obj) == null) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            List<Object> table = tables.get(obj.getClass());
            if (table != null) {
                removeIdentity(table, obj);
            }
            // Links to the deleted object become null and lists drop it.
            for (List<Object> t : tables.values()) {
                for (Object o : t) {
                    for (Field f : info(o.getClass()).fields) {
                        Object v = get(o, f);
                        if (v == obj) {
                            set(o, f, null);
                        } else if (v instanceof RealmList) {
                            List<Object> raw = ((RealmList<?>) v).rawObjects();
                            while (removeIdentity(raw, obj)) {
                                // removes every occurrence
                            }
                        }
                    }
                }
            }
        }
    }

    void deleteAll(Class<?> cls) {
        checkWriting();
        for (Object o : all(cls)) {
            delete(o);
        }
    }

    void deleteEverything() {
        checkWriting();
        List<Class<?>> classes;
        synchronized (this) {
            classes = new ArrayList<>(tables.keySet());
        }
        for (Class<?> cls : classes) {
            deleteAll(cls);
        }
    }

    private static boolean removeIdentity(List<Object> list, Object obj) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == obj) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(Class<E> cls) {
        try {
            Constructor<E> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create an instance of " + cls.getName(), e);
        }
    }

    /** Ends the write transaction; the returned task tells the listeners, after the lock is released. */
    Runnable commit() {
        Map<Object, Boolean> changed = new IdentityHashMap<>();
        List<ListenerEntry> toNotify;
        final Map<Looper, List<ListenerEntry>> byLooper = new LinkedHashMap<>();
        final long committed;
        synchronized (this) {
            normalize();
            for (List<Object> t : tables.values()) {
                for (Object o : t) {
                    Object[] before = snapshot == null ? null : snapshot.values.get(o);
                    if (before == null || !Arrays.equals(before, snapshot.valuesOf(o))) {
                        changed.put(o, Boolean.TRUE);
                    }
                }
            }
            snapshot = null;
            writing = false;
            version++;
            committed = version;
            toNotify = new ArrayList<>(listeners);
            Looper mine = Looper.myLooper();
            if (mine != null) {
                visible.put(mine, version);
            }
            for (Looper looper : visible.keySet()) {
                if (looper != mine) {
                    byLooper.put(looper, new ArrayList<>());
                }
            }
        }
        // Another looper thread sees the new rows when its notifications are delivered there; listeners
        // on the committing looper thread are told at once, as in Realm.
        final Looper committer = Looper.myLooper();
        return () -> {
            for (ListenerEntry entry : toNotify) {
                Looper looper = entry.looper();
                if (looper != null && looper == committer) {
                    entry.collect(changed);
                    entry.deliver();
                } else if (looper == null || !byLooper.containsKey(looper)) {
                    entry.changed(changed);
                } else {
                    entry.collect(changed);
                    byLooper.get(looper).add(entry);
                }
            }
            for (final Map.Entry<Looper, List<ListenerEntry>> e : byLooper.entrySet()) {
                new Handler(e.getKey()).post(() -> {
                    synchronized (RealmStore.this) {
                        Long seen = visible.get(e.getKey());
                        if (seen == null || seen < committed) {
                            visible.put(e.getKey(), committed);
                        }
                    }
                    for (ListenerEntry entry : e.getValue()) {
                        entry.deliver();
                    }
                });
            }
        };
    }

    /** Links set through setters during the transaction are copied in, as Realm's proxies do at once. */
    private void normalize() {
        boolean again = true;
        while (again) {
            again = false;
            for (List<Object> t : new ArrayList<>(tables.values())) {
                for (Object o : new ArrayList<>(t)) {
                    for (Field f : info(o.getClass()).fields) {
                        Object v = get(o, f);
                        if (v instanceof RealmModel && !stored.containsKey(v)) {
                            // A link to an object that this store has already deleted is silently
                            // cleared here at commit, unlike Realm, whose setter throws
                            // IllegalArgumentException when it is given an object that is no
                            // longer valid.
                            if (ownerOf(v) == this) {
                                set(o, f, null);
                            } else {
                                set(o, f, copyInto(v, info(v.getClass()).primaryKey != null, new IdentityHashMap<>()));
                                again = true;
                            }
                        } else if (RealmList.class.isAssignableFrom(f.getType())) {
                            RealmList<?> list = (RealmList<?>) v;
                            if (list == null || list.store() != this) {
                                RealmList<Object> managed = new RealmList<>(this);
                                if (list != null) {
                                    managed.raw().addAll(list.rawObjects());
                                }
                                set(o, f, managed);
                                list = managed;
                                again = true;
                            }
                            List<Object> raw = list.rawObjects();
                            for (int i = 0; i < raw.size(); i++) {
                                Object e = raw.get(i);
                                if (e instanceof RealmModel && !stored.containsKey(e)) {
                                    // Deleted objects of this store put into a list are dropped
                                    // from it here at commit, whereas Realm rejects an invalid
                                    // object when it is added to a managed list.
                                    if (ownerOf(e) == this) {
                                        raw.remove(i--);
                                    } else {
                                        raw.set(i, copyInto(e, info(e.getClass()).primaryKey != null, new IdentityHashMap<>()));
                                        again = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Restores the values the transaction started with. */
    void cancel() {
        synchronized (this) {
            if (snapshot != null) {
                snapshot.restore();
            }
            snapshot = null;
            writing = false;
        }
    }

    private final class Snapshot {
        final Map<Class<?>, List<Object>> tableCopies = new LinkedHashMap<>();
        final Map<Object, Object[]> values = new IdentityHashMap<>();
        final Map<Object, List<Object>> lists = new IdentityHashMap<>();

        Snapshot() {
            for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
                tableCopies.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (Object o : e.getValue()) {
                    values.put(o, valuesOf(o));
                }
            }
        }

        Object[] valuesOf(Object o) {
            List<Field> fields = info(o.getClass()).fields;
            Object[] v = new Object[fields.size()];
            for (int i = 0; i < v.length; i++) {
                Object value = get(o, fields.get(i));
                if (value instanceof RealmList) {
                    RealmList<?> list = (RealmList<?>) value;
                    if (!lists.containsKey(list)) {
                        lists.put(list, new ArrayList<>(list.rawObjects()));
                    }
                    value = new ArrayList<>(list.rawObjects());
                } else if (value instanceof byte[]) {
                    value = Arrays.toString((byte[]) value);
                } else if (value instanceof java.util.Date) {
                    value = ((java.util.Date) value).getTime();
                }
                v[i] = value;
            }
            return v;
        }

        void restore() {
            for (List<Object> t : tables.values()) {
                for (Object o : t) {
                    stored.remove(o);
                }
            }
            tables.clear();
            for (Map.Entry<Class<?>, List<Object>> e : tableCopies.entrySet()) {
                tables.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (Object o : e.getValue()) {
                    stored.put(o, Boolean.TRUE);
                    setOwner(o, RealmStore.this);
                }
            }
            for (Map.Entry<Object, List<Object>> e : lists.entrySet()) {
                List<Object> raw = ((RealmList<?>) e.getKey()).rawObjects();
                raw.clear();
                raw.addAll(e.getValue());
            }
            for (Map.Entry<Object, Object[]> e : values.entrySet()) {
                Object o = e.getKey();
                List<Field> fields = info(o.getClass()).fields;
                Object[] v = e.getValue();
                for (int i = 0; i < v.length; i++) {
                    Field f = fields.get(i);
                    Object value = v[i];
                    Object current = get(o, f);
                    // A RealmList field that was pointed at a different list during the
                    // transaction is not pointed back at cancel, because only the contents of
                    // lists seen at begin are restored. Realm's cancelTransaction reverts the
                    // field as well.
                    if (current instanceof RealmList && lists.containsKey(current)) {
                        continue;
                    }
                    if (value instanceof List && !(value instanceof RealmList)) {
                        continue;
                    }
                    if (f.getType() == java.util.Date.class && value instanceof Long) {
                        value = new java.util.Date((Long) value);
                    }
                    // Changes to byte[] fields are not rolled back by cancel in this stub, since
                    // the snapshot holds only a string form of them. Realm's cancelTransaction
                    // reverts them along with every other field.
                    if (f.getType() == byte[].class) {
                        continue;
                    }
                    set(o, f, value);
                }
            }
        }
    }

    // ---------------------------------------------------------------- listeners

    /** One registered listener and the thread it is told on. */
    abstract static class ListenerEntry {
        final Object owner;
        final Object listener;
        final Realm realm;
        private final Handler handler;

        ListenerEntry(Realm realm, Object owner, Object listener) {
            this.realm = realm;
            this.owner = owner;
            this.listener = listener;
            Looper looper = Looper.myLooper();
            this.handler = looper == null ? null : new Handler(looper);
        }

        final void changed(final Map<Object, Boolean> changedObjects) {
            collect(changedObjects);
            post(this::deliver);
        }

        final Looper looper() {
            return handler == null ? null : handler.getLooper();
        }

        final void post(Runnable r) {
            if (handler == null) {
                // An entry made on a thread without a looper runs deliver directly on the thread
                // that calls post. Realm does not accept change listeners on such a thread.
                r.run();
            } else {
                handler.post(r);
            }
        }

        /** Called under no lock on the committing thread, before deliver. */
        void collect(Map<Object, Boolean> changedObjects) {
        }

        abstract void deliver();
    }

    void addListener(ListenerEntry entry) {
        synchronized (this) {
            listeners.add(entry);
        }
    }

    synchronized boolean isListening(ListenerEntry entry) {
        return listeners.contains(entry);
    }

    synchronized void removeListener(Object owner, Object listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ListenerEntry e = listeners.get(i);
            if (e.owner == owner && (listener == null || e.listener == listener || Objects.equals(e.listener, listener))) {
                listeners.remove(i);
            }
        }
    }

    synchronized void removeListeners(Realm realm) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).realm == realm) {
                listeners.remove(i);
            }
        }
    }
}
