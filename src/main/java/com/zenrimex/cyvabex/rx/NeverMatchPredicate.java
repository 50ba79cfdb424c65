/*
 * Predicate whose test rejects every item, so a filter using it passes nothing; test never reads
 * the stored value.
 */
package com.zenrimex.cyvabex.rx;

import io.reactivex.functions.Predicate;

public class NeverMatchPredicate<T, X> implements Predicate<T> {
    private X value;

    public NeverMatchPredicate(X value) {
        this.value = value;
    }

    public X getValue() {
        return value;
    }

    @Override
    public boolean test(T t) throws Exception {
        return false;
    }
}
