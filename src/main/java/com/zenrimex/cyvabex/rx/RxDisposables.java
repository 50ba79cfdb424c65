/*
 * Keeps a registry of Disposables per owner object, so an owner can cancel all of its streams in
 * one call. It also supplies ObservableTransformers that choose a worker for subscription and
 * deliver results on the Android main thread. Registration and disposal meet only through keyFor,
 * so the same object must be passed to addDisposable and disposeAll. connectedToMain also holds
 * each value until the client is logged in, and intervalTicks builds a tick stream with a fixed
 * count.
 */
package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.LoginSuccessEvent;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.ui.MtcDelegate;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

public class RxDisposables {
    private static Map<String, List<Disposable>> subscriptions = com.google.common.collect.Maps.newHashMap();
    /**
     * A single thread, so work subscribed through executorToMain runs one task at a time in
     * submission order.
     */
    private static volatile Executor executor = Executors.newSingleThreadExecutor();

    /**
     * The key is the class name plus the hex hash code: com.x.Foo with hashCode 255 gives
     * com.x.Foo@ff. Two objects of one class with equal hash codes share one list.
     */
    private static String keyFor(Object subscriber) {
        return subscriber.getClass().getName() + "@" + Integer.toHexString(subscriber.hashCode());
    }

    public static void addDisposable(Object subscriber, Disposable disposable) {
        String key = keyFor(subscriber);
        // The first disposable for a key creates the list; later ones are appended, and duplicates
        // are kept.
        if ((subscriptions.get(key)) != null) {
            subscriptions.get(key).add(disposable);
        } else {
            List<Disposable> disposables = com.google.common.collect.Lists.newArrayList(new Disposable[]{disposable});
            subscriptions.put(key, disposables);
        }
    }

    public static void disposeAll(Object subscriber) {
        String key = keyFor(subscriber);
        if(!subscriptions.containsKey(key)) {
            return;
        }
        if ((subscriptions.get(key)) != null) {
            // Null entries and entries already disposed are skipped. The key is then removed, so a
            // later addDisposable starts a fresh list.
            for (Disposable disposable : subscriptions.get(key)) {
                if (disposable != null && !disposable.isDisposed())
                    disposable.dispose();
            }
        }
        subscriptions.remove(key);
    }

    public static <T> ObservableTransformer<T, T> defaultSchedulerToMain() {
        return upstream -> subscribeDefault(upstream);
    }

    private static ObservableSource subscribeDefault(Observable upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> customSchedulerToMain() {
        return upstream -> subscribeCustom(upstream);
    }

    private static ObservableSource subscribeCustom(Observable upstream) {
        return upstream.subscribeOn(Schedulers.from(TaskRunner.getExecutor())).observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource subscribeExecutor(Observable upstream) {
        return upstream.subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> executorToMain() {
        return upstream -> subscribeExecutor(upstream);
    }

    private static ObservableSource subscribeConnected(Observable upstream) {
        // There is no subscribeOn here, so the connection check runs on whichever thread the
        // upstream emits on.
        return upstream.flatMap(value -> ensureConnected(value)).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> connectedToMain() {
        return upstream -> subscribeConnected(upstream);
    }

    // Passes the value on once connected, waiting up to 30 seconds for a connection.
    private static ObservableSource ensureConnected(Object value) throws Exception {
        if (!MtcDelegate.isLoggedIn() || MtcCli.Mtc_CliIsReconning()) {
            // Waits for a LoginSuccessEvent. A 30-second timeout becomes false, which the next map
            // rethrows as CodedException -121. zipWith pairs the first event with the single
            // value; because Observable.just then completes, zip completes too, so later login
            // events emit nothing more.
            return RxBus.getInstance().observeType(LoginSuccessEvent.class)
                    .map(x -> true)
                    .timeout(30, TimeUnit.SECONDS)
                    .onErrorReturnItem(false)
                    .map(x -> {
                        if (!x) {
                            throw Exceptions.propagate(new CodedException(-121, "not connected"));
                        } else {
                            return true;
                        }
                    })
                    .zipWith(Observable.just(value), (aBoolean, object) -> object);
        } else {
            return Observable.just(value);
        }
    }

    /**
     * Emits at once and then every interval milliseconds. take stops after timeout / interval + 1
     * ticks by integer division: interval 1000 and timeout 2500 give 3 ticks, indices 0 to 2. An
     * interval of 0 throws ArithmeticException when this method is called.
     */
    public static Observable<Long> intervalTicks(long interval, long timeout) {
        return Observable.interval(0, interval, TimeUnit.MILLISECONDS)
                .map(new ArgFunction<Long, Long, Long, Long>(interval, timeout) {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        // Subtracts the tick index times getFirst from getSecond, the two values
                        // handed to ArgFunction as interval and timeout.
                        return getSecond() - aLong * getFirst();
                    }
                })
                .take(timeout / interval + 1);
    }
}
