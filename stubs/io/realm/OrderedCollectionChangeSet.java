// In-memory stand-in for Realm (io.realm.OrderedCollectionChangeSet); Realm's native core does not load on a JVM.
package io.realm;

/**
 * In-memory stand-in for Realm's OrderedCollectionChangeSet: the rows of a collection that a
 * committed write transaction deleted (positions in the old collection), inserted and changed
 * (positions in the new collection), as single indices and as ranges.
 */
public interface OrderedCollectionChangeSet {

    enum State {
        INITIAL,
        UPDATE,
        ERROR
    }

    int[] getDeletions();

    int[] getInsertions();

    int[] getChanges();

    Range[] getDeletionRanges();

    Range[] getInsertionRanges();

    Range[] getChangeRanges();

    State getState();

    /**
     * A run of consecutive positions.
     */
    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }

        @Override
        public String toString() {
            return "startIndex: " + startIndex + " length: " + length;
        }
    }
}
