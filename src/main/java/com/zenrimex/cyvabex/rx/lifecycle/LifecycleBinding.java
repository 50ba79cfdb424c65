package com.zenrimex.cyvabex.rx.lifecycle;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Completes the stream it is composed into when the lifecycle reaches the bound event.
 */
public final class LifecycleBinding<T> implements ObservableTransformer<T, T> {

    private final Observable<?> until;

    LifecycleBinding(Observable<?> until) {
        this.until = until;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.takeUntil(until);
    }
}
