/*
 * Unbound service base: subclasses hand Rx subscriptions to trackDisposable, which files them in
 * RxDisposables under this instance, and onDestroy disposes them all after the platform teardown.
 */
package com.zenrimex.cyvabex.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenrimex.cyvabex.rx.RxDisposables;

import io.reactivex.disposables.Disposable;

public class BaseService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxDisposables.disposeAll(this);
    }

    public void trackDisposable(Disposable disposable) {
        RxDisposables.addDisposable(this, disposable);
    }
}
