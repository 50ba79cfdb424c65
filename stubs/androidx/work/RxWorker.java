// Stand-in for androidx.work:work-rxjava2 (served only at 2.11.2, whose work-runtime needs newer AndroidX than
// old aapt links): androidx.work.RxWorker over the served work-runtime 2.7.1, as the app uses it.
package androidx.work;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a worker's Rx Single as WorkManager's future. startWork subscribes to createWork on the
 * background scheduler, observes on the task executor's background thread, and completes the
 * future with the success value or the error. Cancelling the future disposes the subscription
 * through the adapter's listener, and onStopped disposes it and drops the adapter.
 */
public abstract class RxWorker extends ListenableWorker {

    private SingleFutureAdapter<Result> mSingleFutureObserverAdapter;

    public RxWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        mSingleFutureObserverAdapter = new SingleFutureAdapter<>();
        final Scheduler scheduler = getBackgroundScheduler();
        createWork()
                .subscribeOn(scheduler)
                .observeOn(Schedulers.from(getTaskExecutor().getBackgroundExecutor()))
                .subscribe(mSingleFutureObserverAdapter);
        return mSingleFutureObserverAdapter.mFuture;
    }

    @MainThread
    @NonNull
    public abstract Single<Result> createWork();

    @NonNull
    protected Scheduler getBackgroundScheduler() {
        return Schedulers.from(getBackgroundExecutor());
    }

    @Override
    public void onStopped() {
        super.onStopped();
        final SingleFutureAdapter<Result> observer = mSingleFutureObserverAdapter;
        if (observer != null) {
            observer.dispose();
            mSingleFutureObserverAdapter = null;
        }
    }

    static class SingleFutureAdapter<T> implements SingleObserver<T>, Runnable {
        final SettableFuture<T> mFuture = SettableFuture.create();
        private Disposable mDisposable;

        SingleFutureAdapter() {
            mFuture.addListener(this, getTaskExecutorOrDirect());
        }

        private static java.util.concurrent.Executor getTaskExecutorOrDirect() {
            return new java.util.concurrent.Executor() {
                @Override
                public void execute(@NonNull Runnable command) {
                    command.run();
                }
            };
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            mDisposable = disposable;
        }

        @Override
        public void onSuccess(T t) {
            mFuture.set(t);
        }

        @Override
        public void onError(Throwable throwable) {
            mFuture.setException(throwable);
        }

        @Override
        public void run() {
            if (mFuture.isCancelled()) {
                dispose();
            }
        }

        void dispose() {
            final Disposable disposable = mDisposable;
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }
}
