package com.zenrimex.cyvabex.rx.lifecycle;

import io.reactivex.Observable;

public final class LifecycleBinder {

    private LifecycleBinder() {
    }

    /**
     * A binding that ends the bound stream the first time lifecycle emits event.
     */
    public static <T, E> LifecycleBinding<T> bindUntil(Observable<E> lifecycle, E event) {
        return new LifecycleBinding<>(lifecycle.filter(e -> e.equals(event)).take(1));
    }
}
