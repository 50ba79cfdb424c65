/*
 * ObservableTransformer that carries one value, read back through getValue. Its apply maps an
 * upstream of one element type to a downstream of another.
 */
package com.zenrimex.cyvabex.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class RequestTransformer<X, Upstream, Downstream> implements ObservableTransformer<Upstream, Downstream> {
    private X value;

    public RequestTransformer(X value) {
        this.value = value;
    }

    public X getValue() {
        return value;
    }

    @Override
    public ObservableSource<Downstream> apply(Observable<Upstream> upstream) {
        return null;
    }
}
