// In-memory stand-in for Realm (io.realm.DynamicRealm); Realm's native core does not load on a JVM.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory stand-in for Realm's DynamicRealm: a store whose classes and fields are named by
 * strings, as a RealmMigration sees it. The in-memory Realm store starts empty at the configured
 * schema version, so no migration is handed one; the members work on their own objects.
 */
public class DynamicRealm extends BaseRealm {

    private final RealmSchema schema = new RealmSchema(this);
    private final Map<String, List<Object>> tables = new HashMap<>();
    private boolean closed;

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }

    List<Object> table(String className) {
        List<Object> table = tables.get(className);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(className, table);
        }
        return table;
    }

    void removeTable(String className) {
        tables.remove(className);
    }

    void renameTable(String from, String to) {
        List<Object> table = tables.remove(from);
        if (table != null) {
            tables.put(to, table);
        }
    }

    public RealmQuery<DynamicRealmObject> where(final String className) {
        checkIfValid();
        return new RealmQuery<>(this, new RealmQuery.Source() {
            @Override
            public List<Object> items() {
                return new ArrayList<>(table(className));
            }

            @Override
            public RealmStore store() {
                return null;
            }
        }, DynamicRealmObject.class);
    }

    public DynamicRealmObject createObject(String className) {
        checkIfValid();
        DynamicRealmObject obj = new DynamicRealmObject(this, className);
        RealmObjectSchema objectSchema = schema.get(className);
        if (objectSchema != null) {
            objectSchema.fillDefaults(obj);
        }
        table(className).add(obj);
        return obj;
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        DynamicRealmObject obj = createObject(className);
        RealmObjectSchema objectSchema = schema.get(className);
        if (objectSchema == null || objectSchema.primaryKey() == null) {
            throw new IllegalArgumentException(className + " has no primary key defined");
        }
        obj.set(objectSchema.primaryKey(), primaryKeyValue);
        return obj;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
