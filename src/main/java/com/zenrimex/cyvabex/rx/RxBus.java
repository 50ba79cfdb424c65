/*
 * Process-wide event bus: a lazily created holder singleton wraps a PublishSubject, post pushes
 * any object, and observeType delivers events of one class to current subscribers.
 */
package com.zenrimex.cyvabex.rx;

import io.reactivex.Observable;

public class RxBus {

    private static class RxBusHolder {
        private static final RxBus INSTANCE = new RxBus();
    }

    public static RxBus getInstance() {
        return RxBusHolder.INSTANCE;
    }

    private io.reactivex.subjects.PublishSubject<Object> subject = io.reactivex.subjects.PublishSubject.create();

    private RxBus() { }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> observeType(Class<T> clazz) {
        return subject.ofType(clazz);
    }

}
