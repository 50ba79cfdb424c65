/*
 * Holds the application context of the given context for use through getContext; apply itself
 * returns null.
 */
package com.zenrimex.cyvabex.rx;

import android.content.Context;

import io.reactivex.functions.BiFunction;

public class ContextBiFunction<T, U, R> implements BiFunction<T, U, R> {

    private Context context;

    public ContextBiFunction(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public R apply(T t, U u) {
        return null;
    }
}
