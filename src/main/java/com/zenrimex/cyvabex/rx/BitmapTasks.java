/*
 * Wraps bitmap loading and JPEG saving as RxJava Observables that do their work each time they are
 * subscribed. Each method builds a CallbackSubscriber that holds its two inputs and reads them
 * back through getFirstArg and getSecondArg. It emits one value or a CodedException, then calls
 * onComplete in a finally block so the stream ends on every path. All three Observables pass
 * through the RxDisposables.defaultSchedulerToMain() transformer before they are returned.
 */
package com.zenrimex.cyvabex.rx;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTasks {
    /**
     * Loads the full-size bitmap for uri using context as the loader's source. A null result
     * becomes a CodedException whose message ends with the uri, so the failing address shows up in
     * logs.
     */
    public static io.reactivex.Observable<Bitmap> loadBitmap(Context context, Uri uri) {
        return io.reactivex.Observable.create(new CallbackSubscriber<Bitmap, Context, Uri>(context, uri) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Bitmap> emitter) {
                try {
                    Bitmap bitmap = ImageLoader2.getBitmap(ImageLoader.with(getFirstArg()).asBitmap().load(getSecondArg()));
                    if (bitmap != null) {
                        emitter.onNext(bitmap);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException("Bitmap is empty:" + getSecondArg()));
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the loader chain is printed and wrapped in a
                    // CodedException. The error is sent only while the subscriber has not
                    // disposed, and onComplete in finally still runs afterwards.
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(e));
                    }
                } finally {
                    emitter.onComplete();
                }
            }
        }).compose(RxDisposables.defaultSchedulerToMain());
    }

    /**
     * Same flow as loadBitmap, but the loader is asked for a bitmap sized through override(width,
     * height) before load is called with the uri.
     */
    public static io.reactivex.Observable<Bitmap> loadScaledBitmap(Context context, Uri uri, int width, int height) {
        return io.reactivex.Observable.create(new CallbackSubscriber<Bitmap, Context, Uri>(context, uri) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Bitmap> emitter) {
                try {
                    Bitmap bitmap = ImageLoader2.getBitmap(ImageLoader.with(getFirstArg()).asBitmap().override(width, height).load(getSecondArg()));
                    if (bitmap != null) {
                        emitter.onNext(bitmap);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException("Bitmap is empty:" + getSecondArg()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(e));
                    }
                } finally {
                    emitter.onComplete();
                }
            }
        }).compose(RxDisposables.defaultSchedulerToMain());
    }

    /**
     * Writes bitmap to the file at path as a JPEG at quality 100, then emits path as the result.
     */
    public static io.reactivex.Observable<String> saveBitmap(Bitmap bitmap, String path) {
        return io.reactivex.Observable.create(new CallbackSubscriber<String, Bitmap, String>(bitmap, path) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(getSecondArg()));
                    getFirstArg().compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                    // The flush comes before emitting so the path is handed on only after the
                    // buffered bytes have been pushed into the FileOutputStream.
                    bufferedOutputStream.flush();
                    emitter.onNext(getSecondArg());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(e));
                    }
                } finally {

                    // The stream is closed here after both success and failure. A failing close is
                    // only printed and never reaches the emitter, so an already emitted path stays
                    // the result.
                    try {
                        if (bufferedOutputStream != null) {
                            bufferedOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    emitter.onComplete();
                }
            }
        }).compose(RxDisposables.defaultSchedulerToMain());
    }
}
