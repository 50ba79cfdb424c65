// In-memory stand-in for Realm (io.realm.CollectionChanges); Realm's native core does not load on a JVM.
package io.realm;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory stand-in for Realm's collection change computation: compares the rows a collection
 * had when its listeners were last told with the rows it has now, by object identity, and marks
 * kept rows whose stored values the transaction changed.
 */
final class CollectionChanges implements OrderedCollectionChangeSet {

    private final int[] deletions;
    private final int[] insertions;
    private final int[] changes;
    private final State state;

    private CollectionChanges(int[] deletions, int[] insertions, int[] changes, State state) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
        this.state = state;
    }

    static CollectionChanges initial() {
        return new CollectionChanges(new int[0], new int[0], new int[0], State.INITIAL);
    }

    static CollectionChanges between(List<?> before, List<?> after, Map<Object, Boolean> changedObjects) {
        Map<Object, Integer> afterIndex = new IdentityHashMap<>();
        for (int i = 0; i < after.size(); i++) {
            afterIndex.put(after.get(i), i);
        }
        Map<Object, Integer> beforeIndex = new IdentityHashMap<>();
        for (int i = 0; i < before.size(); i++) {
            beforeIndex.put(before.get(i), i);
        }
        // Kept rows must stay in order; a kept row that moved counts as deleted and inserted.
        List<Integer> deleted = new ArrayList<>();
        List<Integer> inserted = new ArrayList<>();
        List<Integer> changed = new ArrayList<>();
        int lastAfter = -1;
        Map<Object, Boolean> kept = new IdentityHashMap<>();
        // Rows are kept greedily in their old order, not as the largest in-order set. For before
        // [A,B,C] and after [B,C,A], A keeps index 2 and lastAfter becomes 2. B at 0 and C at 1
        // then fall below it, giving deletions 1,2 and insertions 0,1. Realm instead reports only
        // A, as deletion 0 and insertion 2.
        for (int i = 0; i < before.size(); i++) {
            Integer j = afterIndex.get(before.get(i));
            if (j == null || j < lastAfter) {
                deleted.add(i);
            } else {
                lastAfter = j;
                kept.put(before.get(i), Boolean.TRUE);
            }
        }
        for (int j = 0; j < after.size(); j++) {
            Object o = after.get(j);
            if (!kept.containsKey(o)) {
                inserted.add(j);
            } else if (changedObjects != null && changedObjects.containsKey(o)) {
                changed.add(j);
            }
        }
        return new CollectionChanges(toArray(deleted), toArray(inserted), toArray(changed), State.UPDATE);
    }

    boolean isEmpty() {
        return deletions.length == 0 && insertions.length == 0 && changes.length == 0;
    }

    private static int[] toArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private static Range[] ranges(int[] indices) {
        List<Range> ranges = new ArrayList<>();
        int i = 0;
        while (i < indices.length) {
            int start = indices[i];
            int length = 1;
            while (i + length < indices.length && indices[i + length] == start + length) {
                length++;
            }
            ranges.add(new Range(start, length));
            i += length;
        }
        return ranges.toArray(new Range[0]);
    }

    @Override
    public int[] getDeletions() {
        return deletions.clone();
    }

    @Override
    public int[] getInsertions() {
        return insertions.clone();
    }

    @Override
    public int[] getChanges() {
        return changes.clone();
    }

    @Override
    public Range[] getDeletionRanges() {
        return ranges(deletions);
    }

    @Override
    public Range[] getInsertionRanges() {
        return ranges(insertions);
    }

    @Override
    public Range[] getChangeRanges() {
        return ranges(changes);
    }

    @Override
    public State getState() {
        return state;
    }
}
