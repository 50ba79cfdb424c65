/*
 * Wraps a purchase dialog fragment so that a purchase can be awaited as an Observable of Boolean.
 * The dialog is shown lazily, at most once per helper, and requestPurchase gives it a fresh
 * PublishSubject that it returns for the caller to observe.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.os.Bundle;

import com.zenrimex.cyvabex.common.BaseDialogFragment;

import io.reactivex.Observable;

public class RxPurchaseHelper<T extends RxPurchaseDialog> {

    private Provider<T> provider;

    public RxPurchaseHelper(Context context, Class<T> fragmentClass,
                            androidx.fragment.app.FragmentManager fragmentManager, Bundle args) {
        this.provider = createDialogProvider(context, fragmentClass, fragmentManager, args);
    }

    private Provider<T> createDialogProvider(Context context, Class<T> fragmentClass,
                                             androidx.fragment.app.FragmentManager fragmentManager, Bundle args) {
        return new Provider<T>() {
            private T dialog;

            @Override
            public T get() {
                return obtainDialog();
            }

            // Because the null check is synchronized, concurrent first calls still show only one
            // dialog; later calls reuse the cached instance.
            public synchronized T obtainDialog() {
                if (dialog == null) {
                    dialog = (T) BaseDialogFragment.show(context, fragmentClass, fragmentManager, args);
                }
                return dialog;
            }
        };
    }

    public Observable<Boolean> requestPurchase() {
        // The first get() shows the dialog. Each call replaces its close subject, so the
        // observable returned is the one just installed.
        provider.get().setCloseSubject(io.reactivex.subjects.PublishSubject.create());
        return provider.get().getCloseSubject();
    }

    @FunctionalInterface
    public interface Provider<V> {
        V get();
    }

}
