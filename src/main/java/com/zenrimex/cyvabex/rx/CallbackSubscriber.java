/*
 * Base ObservableOnSubscribe that stores a Context and up to two arguments, which anonymous
 * subclasses read from their subscribe override. The one- and two-argument constructors take the
 * Context from App.getInstance(), and the one-argument form leaves secondArg null.
 */
package com.zenrimex.cyvabex.rx;

import android.content.Context;

import com.zenrimex.cyvabex.App;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class CallbackSubscriber<T, X, Y> implements ObservableOnSubscribe<T> {
    private Context context;
    private X firstArg;
    private Y secondArg;

    public CallbackSubscriber(X firstArg) {
        this(App.getInstance(), firstArg, null);
    }

    public CallbackSubscriber(X firstArg, Y secondArg) {
        this(App.getInstance(), firstArg, secondArg);
    }

    public CallbackSubscriber(Context context, X firstArg, Y secondArg) {
        this.context = context;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public Context getContext() {
        return context;
    }

    public X getFirstArg() {
        return firstArg;
    }

    public Y getSecondArg() {
        return secondArg;
    }

    /**
     * Does nothing by default, so an Observable created from a bare instance never emits or
     * terminates.
     */
    @Override
    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
    }
}
