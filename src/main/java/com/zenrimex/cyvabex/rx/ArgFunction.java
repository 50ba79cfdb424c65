/*
 * Holds up to two fixed arguments for an anonymous subclass to read inside apply; the base apply
 * ignores its input and returns null unless overridden.
 */
package com.zenrimex.cyvabex.rx;

import io.reactivex.functions.Function;

public class ArgFunction<X, Y, T, R> implements Function<T, R> {

    private X first;
    private Y second;


    public ArgFunction(X first) {
        this(first, null);
    }

    public ArgFunction(X first, Y second) {
        this.first = first;
        this.second = second;
    }

    public X getFirst() {
        return first;
    }

    public Y getSecond() {
        return second;
    }

    @Override
    public R apply(T t) throws Exception {
        return null;
    }
}
