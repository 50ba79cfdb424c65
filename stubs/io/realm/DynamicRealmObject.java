// In-memory stand-in for Realm (io.realm.DynamicRealmObject); Realm's native core does not load on a JVM.
package io.realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory stand-in for Realm's DynamicRealmObject: one object of a DynamicRealm, its fields
 * read and written by name.
 */
public class DynamicRealmObject extends RealmObject {

    private final DynamicRealm realm;
    final String className;
    final Map<String, Object> values = new HashMap<>();
    private boolean deleted;

    DynamicRealmObject(DynamicRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }

    boolean dynamicValid() {
        return !deleted;
    }

    void dynamicDelete() {
        List<Object> table = realm.table(className);
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == this) {
                table.remove(i);
                break;
            }
        }
        deleted = true;
    }

    public DynamicRealm getDynamicRealm() {
        return realm;
    }

    /**
     * No field name is checked against a schema: a name never set reads as null here, or as 0 or
     * false in the typed getters, where Realm throws IllegalArgumentException for a field the
     * class does not have.
     */
    Object get(String fieldName) {
        return values.get(fieldName);
    }

    public String getString(String fieldName) {
        return (String) values.get(fieldName);
    }

    public int getInt(String fieldName) {
        Object v = values.get(fieldName);
        return v == null ? 0 : ((Number) v).intValue();
    }

    public long getLong(String fieldName) {
        Object v = values.get(fieldName);
        return v == null ? 0L : ((Number) v).longValue();
    }

    public boolean getBoolean(String fieldName) {
        Object v = values.get(fieldName);
        return v != null && (Boolean) v;
    }

    public DynamicRealmObject getObject(String fieldName) {
        return (DynamicRealmObject) values.get(fieldName);
    }

    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        Object v = values.get(fieldName);
        if (v == null) {
            v = new RealmList<DynamicRealmObject>();
            values.put(fieldName, v);
        }
        return (RealmList<DynamicRealmObject>) v;
    }

    /**
     * Stores any value under any name, with no type check and no write transaction required,
     * unlike Realm, which throws for an unknown field and for a change made outside a write
     * transaction.
     */
    public void set(String fieldName, Object value) {
        values.put(fieldName, value);
    }

    public void setString(String fieldName, String value) {
        values.put(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        values.put(fieldName, value);
    }

    public void setLong(String fieldName, long value) {
        values.put(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        values.put(fieldName, value);
    }

    public void setObject(String fieldName, DynamicRealmObject value) {
        values.put(fieldName, value);
    }
}
