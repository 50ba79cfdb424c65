// In-memory stand-in for Realm (io.realm.Aggregates); Realm's native core does not load on a JVM.
package io.realm;

import java.util.List;

/**
 * In-memory stand-in for Realm's aggregate functions (max, min, sum, average) over the values of
 * one numeric or date field of the objects of a query or result. Null values are skipped.
 */
final class Aggregates {

    private Aggregates() {
    }

    static Object extreme(List<?> objects, String field, int sign) {
        Object best = null;
        for (Object o : objects) {
            Object v = RealmStore.readField(o, field);
            if (v != null && (best == null || Values.compare(v, best, true) * sign > 0)) {
                best = v;
            }
        }
        return best;
    }

    static Number max(List<?> objects, String field) {
        return (Number) extreme(objects, field, 1);
    }

    static Number min(List<?> objects, String field) {
        return (Number) extreme(objects, field, -1);
    }

    static Number sum(List<?> objects, String field) {
        long longSum = 0;
        double doubleSum = 0;
        boolean floating = false;
        for (Object o : objects) {
            Object v = RealmStore.readField(o, field);
            if (v instanceof Double || v instanceof Float) {
                floating = true;
                doubleSum += ((Number) v).doubleValue();
            } else if (v instanceof Number) {
                longSum += ((Number) v).longValue();
            }
        }
        if (floating) {
            return doubleSum + longSum;
        }
        return longSum;
    }

    static double average(List<?> objects, String field) {
        double total = 0;
        int count = 0;
        for (Object o : objects) {
            Object v = RealmStore.readField(o, field);
            if (v instanceof Number) {
                total += ((Number) v).doubleValue();
                count++;
            }
        }
        return count == 0 ? 0 : total / count;
    }
}
