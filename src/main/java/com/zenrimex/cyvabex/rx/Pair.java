/*
 * Holds two values without setters; used to pack extra arguments into one CallbackSubscriber slot.
 */
package com.zenrimex.cyvabex.rx;

public class Pair<X, Y> {
    private X first;
    private Y second;

    public Pair(X first, Y second) {
        this.first = first;
        this.second = second;
    }

    public X getFirst() {
        return first;
    }

    public Y getSecond() {
        return second;
    }
}
