package com.zenrimex.cyvabex.rx;

/**
 * Two or three values passed together down an Rx chain, typically a request and the context it
 * runs in. The third value is null when only two are given.
 */
public class ContextRequest<X, Y, Z> {
    private final X first;
    private final Y second;
    private final Z third;

    public ContextRequest(X first, Y second) {
        this(first, second, null);
    }

    public ContextRequest(X first, Y second, Z third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public X getFirst() {
        return first;
    }

    public Y getSecond() {
        return second;
    }

    public Z getThird() {
        return third;
    }

    public X first() {
        return first;
    }

    public Y second() {
        return second;
    }

    public Z third() {
        return third;
    }
}
