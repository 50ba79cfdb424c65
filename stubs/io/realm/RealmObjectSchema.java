// In-memory stand-in for Realm (io.realm.RealmObjectSchema); Realm's native core does not load on a JVM.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory stand-in for Realm's RealmObjectSchema: the fields of one class of a DynamicRealm;
 * adding a field gives every object its default value, removing or renaming one changes every
 * object, and transform runs a function over every object.
 */
public class RealmObjectSchema {

    /**
     * Work done on each object of the class.
     */
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final DynamicRealm realm;
    private final String className;
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();
    private String primaryKey;

    RealmObjectSchema(DynamicRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }

    String primaryKey() {
        return primaryKey;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == int.class || type == short.class || type == byte.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == RealmList.class) {
            return new RealmList<DynamicRealmObject>();
        }
        return null;
    }

    void fillDefaults(DynamicRealmObject obj) {
        for (Map.Entry<String, Class<?>> e : fields.entrySet()) {
            obj.values.put(e.getKey(), defaultValue(e.getValue()));
        }
    }

    private RealmObjectSchema add(String fieldName, Class<?> type) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, type);
        for (Object o : realm.table(className)) {
            ((DynamicRealmObject) o).values.put(fieldName, defaultValue(type));
        }
        return this;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        add(fieldName, fieldType);
        // Only PRIMARY_KEY is honoured; this stub ignores REQUIRED and the other attributes,
        // unlike Realm, where REQUIRED makes the field non-nullable.
        if (Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY)) {
            primaryKey = fieldName;
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        // This stub ignores the target schema, so any object fits the link, unlike Realm, which
        // types the link to that class.
        return add(fieldName, DynamicRealmObject.class);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, RealmList.class);
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (fields.remove(fieldName) == null) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        for (Object o : realm.table(className)) {
            ((DynamicRealmObject) o).values.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        Class<?> type = fields.remove(currentFieldName);
        if (type == null) {
            throw new IllegalStateException(currentFieldName + " does not exist.");
        }
        // This stub overwrites an existing field named newFieldName, whereas Realm throws
        // IllegalArgumentException when that name is already taken.
        fields.put(newFieldName, type);
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        for (Object o : realm.table(className)) {
            Map<String, Object> values = ((DynamicRealmObject) o).values;
            values.put(newFieldName, values.remove(currentFieldName));
        }
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(className + " doesn't have a primary key.");
        }
        primaryKey = null;
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        if (function != null) {
            for (Object o : new ArrayList<>(realm.table(className))) {
                function.apply((DynamicRealmObject) o);
            }
        }
        return this;
    }
}
