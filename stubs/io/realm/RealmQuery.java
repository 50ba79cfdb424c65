// In-memory stand-in for Realm (io.realm.RealmQuery); Realm's native core does not load on a JVM.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * In-memory stand-in for Realm's RealmQuery: conditions, groups, sort, distinct and limit,
 * evaluated over the objects of one class in the in-memory store (or over a list or result).
 * Conditions without or() are joined with AND; field names may follow links ("serverFriend.uid"),
 * and a condition through a list matches when any element matches.
 */
public class RealmQuery<E> {

    /** Where the query reads its candidate objects from. */
    interface Source {
        List<Object> items();

        RealmStore store();
    }

    interface Condition {
        boolean test(Object obj);
    }

    private static final class Group implements Condition {
        final List<List<Condition>> clauses = new ArrayList<>();
        boolean negated;

        Group() {
            clauses.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object obj) {
            boolean result = false;
            for (List<Condition> clause : clauses) {
                boolean all = true;
                for (Condition c : clause) {
                    if (!c.test(obj)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    result = true;
                    break;
                }
            }
            return negated != result;
        }
    }

    final BaseRealm realm;
    final Source source;
    final Class<E> clazz;
    private final Group root = new Group();
    private final List<Group> stack = new ArrayList<>();
    private boolean pendingNot;
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private final List<String> distinctFields = new ArrayList<>();
    private long limit = -1;

    RealmQuery(BaseRealm realm, Source source, Class<E> clazz) {
        this.realm = realm;
        this.source = source;
        this.clazz = clazz;
        stack.add(root);
    }

    static <E> RealmQuery<E> forTable(final BaseRealm realm, final RealmStore store, final Class<E> clazz) {
        return new RealmQuery<>(realm, new Source() {
            @Override
            public List<Object> items() {
                return store.all(clazz);
            }

            @Override
            public RealmStore store() {
                return store;
            }
        }, clazz);
    }

    // ---------------------------------------------------------------- building

    private RealmQuery<E> add(Condition condition) {
        if (pendingNot) {
            final Condition inner = condition;
            condition = obj -> !inner.test(obj);
            pendingNot = false;
        }
        // Adding a condition here does not check that the Realm is open or on its own thread;
        // those checks run only in findAll, findFirst, findAllAsync, findFirstAsync and count,
        // through checkRealm. Realm instead checks the Realm in each builder call, such as equalTo
        // or beginGroup.
        Group top = stack.get(stack.size() - 1);
        top.clauses.get(top.clauses.size() - 1).add(condition);
        return this;
    }

    void addCondition(Condition condition) {
        add(condition);
    }

    private interface ValueTest {
        boolean test(Object value);
    }

    /** A condition on a field path; true when any value reached through the path passes. */
    private RealmQuery<E> field(final String path, final ValueTest test) {
        return add(obj -> {
            for (Object v : valuesAt(obj, path)) {
                if (test.test(v)) {
                    return true;
                }
            }
            return false;
        });
    }

    static List<Object> valuesAt(Object obj, String path) {
        List<Object> current = Collections.singletonList(obj);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) {
                    continue;
                }
                Object v = RealmStore.readField(o, parts[i]);
                if (v instanceof List && i < parts.length - 1) {
                    next.addAll((List<?>) v);
                } else if (v == null && i < parts.length - 1) {
                    continue;
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        if (pendingNot) {
            group.negated = true;
            pendingNot = false;
        }
        Group top = stack.get(stack.size() - 1);
        top.clauses.get(top.clauses.size() - 1).add(group);
        stack.add(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (stack.size() <= 1) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        }
        stack.remove(stack.size() - 1);
        return this;
    }

    public RealmQuery<E> or() {
        Group top = stack.get(stack.size() - 1);
        top.clauses.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        pendingNot = true;
        return this;
    }

    // equalTo / notEqualTo

    private RealmQuery<E> equal(String field, final Object value, final boolean caseSensitive) {
        return field(field, v -> Values.equal(v, value, caseSensitive));
    }

    private RealmQuery<E> notEqual(String field, final Object value, final boolean caseSensitive) {
        // A value at the path that is different; objects whose path is broken match too.
        return add(obj -> {
            for (Object v : valuesAt(obj, field)) {
                if (Values.equal(v, value, caseSensitive)) {
                    return false;
                }
            }
            return true;
        });
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return equal(field, value, casing != Case.INSENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equal(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value, true);
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return notEqual(field, value, true);
    }

    public RealmQuery<E> notEqualTo(String field, String value, Case casing) {
        return notEqual(field, value, casing != Case.INSENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return notEqual(field, value, true);
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        return notEqual(field, value, true);
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        return notEqual(field, value, true);
    }

    // in

    private RealmQuery<E> anyOf(String field, final Object[] values, final boolean caseSensitive) {
        // As in Realm 10, no values match no object (alwaysFalse), so not().in(field, {}) matches every one.
        return field(field, v -> {
            for (Object value : values == null ? new Object[0] : values) {
                if (Values.equal(v, value, caseSensitive)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> in(String field, String[] values) {
        return anyOf(field, values, true);
    }

    public RealmQuery<E> in(String field, String[] values, Case casing) {
        return anyOf(field, values, casing != Case.INSENSITIVE);
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return anyOf(field, values, true);
    }

    // strings

    private interface StringTest {
        boolean test(String value, String pattern);
    }

    private RealmQuery<E> string(String field, final String pattern, final boolean caseSensitive, final StringTest test) {
        return field(field, v -> v instanceof String && pattern != null
                && test.test(Values.lower((String) v, caseSensitive), Values.lower(pattern, caseSensitive)));
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return string(field, value, casing != Case.INSENSITIVE, String::contains);
    }

    public RealmQuery<E> endsWith(String field, String value) {
        return endsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String field, String value, Case casing) {
        return string(field, value, casing != Case.INSENSITIVE, String::endsWith);
    }

    public RealmQuery<E> like(String field, String value) {
        return like(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> like(String field, final String value, Case casing) {
        final boolean caseSensitive = casing != Case.INSENSITIVE;
        return field(field, v -> v instanceof String && value != null && Values.like((String) v, value, caseSensitive));
    }

    // comparisons

    private RealmQuery<E> compare(String field, final Object value, final int sign, final boolean orEqual) {
        return field(field, v -> {
            if (v == null) {
                return false;
            }
            int c = Values.compare(v, value, true);
            return c == 0 ? orEqual : (c > 0) == (sign > 0);
        });
    }

    public RealmQuery<E> greaterThan(String field, int value) {
        return compare(field, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return compare(field, value, 1, false);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, int value) {
        return compare(field, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return compare(field, value, 1, true);
    }

    public RealmQuery<E> lessThan(String field, int value) {
        return compare(field, value, -1, false);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return compare(field, value, -1, false);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, int value) {
        return compare(field, value, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return compare(field, value, -1, true);
    }

    private RealmQuery<E> range(String field, final Object from, final Object to) {
        return field(field, v -> v != null && Values.compare(v, from, true) >= 0 && Values.compare(v, to, true) <= 0);
    }

    public RealmQuery<E> between(String field, int from, int to) {
        return range(field, from, to);
    }

    // null and empty

    public RealmQuery<E> isNull(final String field) {
        return add(obj -> {
            List<Object> values = valuesAt(obj, field);
            for (Object v : values) {
                if (v == null) {
                    return true;
                }
            }
            return values.isEmpty();
        });
    }

    public RealmQuery<E> isNotNull(String field) {
        return field(field, v -> v != null);
    }

    private static boolean empty(Object v) {
        return (v instanceof String && ((String) v).isEmpty())
                || (v instanceof List && ((List<?>) v).isEmpty())
                || (v instanceof byte[] && ((byte[]) v).length == 0);
    }

    public RealmQuery<E> isEmpty(String field) {
        return field(field, RealmQuery::empty);
    }

    public RealmQuery<E> isNotEmpty(final String field) {
        return field(field, v -> v != null && !empty(v));
    }

    // sort, distinct, limit

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        sortFields.add(field);
        sortOrders.add(order);
        return this;
    }

    public RealmQuery<E> sort(String field1, Sort order1, String field2, Sort order2) {
        return sort(new String[]{field1, field2}, new Sort[]{order1, order2});
    }

    public RealmQuery<E> sort(String[] fields, Sort[] orders) {
        if (fields.length != orders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        for (int i = 0; i < fields.length; i++) {
            sort(fields[i], orders[i]);
        }
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        this.limit = limit;
        return this;
    }

    // ---------------------------------------------------------------- evaluation

    void checkRealm() {
        if (realm != null) {
            realm.checkIfValid();
        }
    }

    /** The matching objects, filtered, sorted, made distinct and limited, from the current data. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<Object> matches = new ArrayList<>();
        for (Object o : source.items()) {
            if (root.test(o)) {
                matches.add(o);
            }
        }
        sortList(matches, sortFields, sortOrders);
        if (!distinctFields.isEmpty()) {
            List<Object> unique = new ArrayList<>();
            List<List<Object>> seen = new ArrayList<>();
            for (Object o : matches) {
                List<Object> key = new ArrayList<>();
                for (String f : distinctFields) {
                    key.add(RealmStore.readField(o, f));
                }
                boolean found = false;
                for (List<Object> k : seen) {
                    boolean same = true;
                    for (int i = 0; i < k.size(); i++) {
                        if (!Values.same(k.get(i), key.get(i))) {
                            same = false;
                            break;
                        }
                    }
                    if (same) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    seen.add(key);
                    unique.add(o);
                }
            }
            matches = unique;
        }
        if (limit >= 0 && matches.size() > limit) {
            matches = new ArrayList<>(matches.subList(0, (int) limit));
        }
        return (List<E>) matches;
    }

    static void sortList(List<?> list, final List<String> fields, final List<Sort> orders) {
        if (fields.isEmpty()) {
            return;
        }
        Collections.sort(list, (a, b) -> {
            for (int i = 0; i < fields.size(); i++) {
                Object va = first(valuesAt(a, fields.get(i)));
                Object vb = first(valuesAt(b, fields.get(i)));
                int c = Values.compare(va, vb, true);
                if (c != 0) {
                    return orders.get(i) == Sort.DESCENDING ? -c : c;
                }
            }
            return 0;
        });
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    public RealmResults<E> findAll() {
        checkRealm();
        return new RealmResults<>(realm, this);
    }

    /** The in-memory store answers at once: the result is already loaded and its listeners are told so. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = findAll();
        results.asyncLoadPending = true;
        return results;
    }

    public E findFirst() {
        checkRealm();
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    /** The found object, or when nothing matches an unstored, invalid placeholder as Realm returns. */
    public E findFirstAsync() {
        E found = findFirst();
        if (found == null) {
            found = RealmStore.placeholder(clazz, source.store());
        }
        if (found instanceof RealmObject) {
            ((RealmObject) found).asyncLoadPending = true;
        }
        return found;
    }

    public long count() {
        checkRealm();
        return evaluate().size();
    }
}
