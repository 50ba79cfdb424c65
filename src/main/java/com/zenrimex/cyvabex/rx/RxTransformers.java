package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.utils.NetworkUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

/**
 * Scheduler and timing transformers shared by the screens.
 */
public class RxTransformers {
    /**
     * Shortest time a request shown with a loading state takes, so the state doesn't flicker.
     */
    private static final long MIN_DURATION_MILLIS = 500L;

    /**
     * Work on the io scheduler, results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> subscribeOnIo() {
        return upstream -> upstream.subscribeOn(Schedulers.io());
    }

    public static <T> ObservableTransformer<T, T> observeOnIo() {
        return upstream -> upstream.observeOn(Schedulers.io());
    }

    public static <T> ObservableTransformer<T, T> observeOnMain() {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fails each value with code -121 while the device has no network.
     */
    public static <T> ObservableTransformer<T, T> checkNetwork() {
        return upstream -> upstream.map(value -> {
            if (!NetworkUtils.isNetworkConnected(App.getInstance())) {
                throw Exceptions.propagate(new MtcException(-121, "network unavailable"));
            }
            return value;
        });
    }

    /**
     * Holds back each value until at least MIN_DURATION_MILLIS have passed since subscription.
     */
    public static <T> ObservableTransformer<T, T> minDuration() {
        return upstream -> Observable.defer(() -> {
            final long start = System.currentTimeMillis();
            return upstream.concatMap(value -> Observable.just(value).delay(
                    Math.max(0, start + MIN_DURATION_MILLIS - System.currentTimeMillis()), TimeUnit.MILLISECONDS));
        });
    }

    /**
     * Emits the remaining milliseconds every periodMillis and completes once totalMillis have
     * passed.
     */
    public static Observable<Long> countdown(long periodMillis, long totalMillis) {
        return Observable.interval(periodMillis, TimeUnit.MILLISECONDS)
                .map(tick -> Math.max(totalMillis - (tick + 1) * periodMillis, 0))
                .takeUntil(Observable.timer(totalMillis, TimeUnit.MILLISECONDS));
    }

    public static Observable<Long> interval(long initialDelayMillis, long periodMillis) {
        return Observable.interval(initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS);
    }
}
