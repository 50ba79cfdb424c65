/*
 * Provides RxJava observables that copy bytes between files and content URIs, plus a background
 * file deletion that returns nothing to the caller. Each copy runs inside Observable.create with
 * its source and destination held by CallbackSubscriber. It streams through a 1024-byte buffer,
 * emits the destination once the output is closed, and wraps any exception in CodedException. The
 * finally block calls onComplete after both success and failure, and the stream is then composed
 * with RxDisposables.defaultSchedulerToMain.
 */
package com.zenrimex.cyvabex.rx;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.error.CodedException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件相关的rx接口
 */

public class FileObservables {

    /**
     * 复制文件
     */
    public static Observable<File> copyFile(final File originFile, final File destination) {
        return Observable.create(new CallbackSubscriber<File, File, File>(
                originFile, destination) {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                try (InputStream is = new FileInputStream(getFirstArg())) {
                    try (OutputStream os = new FileOutputStream(getSecondArg())) {
                        // Copies in 1024-byte chunks until read returns -1 at end of stream; a
                        // 2500-byte file takes three writes of 1024, 1024 and 452 bytes.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                    }
                    // Emitted only after the inner try has closed the output stream, so
                    // subscribers receive a fully written file.
                    emitter.onNext(getSecondArg());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(e));
                    }
                } finally {
                    // Runs on both paths; after onError RxJava ignores this onComplete, so
                    // subscribers see either the file followed by completion, or only the error.
                    emitter.onComplete();
                }
            }
        }).compose(RxDisposables.<File>defaultSchedulerToMain());
    }

    /**
     * 复制uri到文件
     */
    public static Observable<File> copyUriToFile(final Context context, final Uri uri, final File file) {
        // The context is passed separately and read back through getContext to reach the
        // ContentResolver.
        return Observable.create(new CallbackSubscriber<File, Uri, File>(context, uri, file) {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                try (AssetFileDescriptor assetFileDescriptor = getContext().getContentResolver().openAssetFileDescriptor(getFirstArg(), "r")) {
                    // openAssetFileDescriptor can return null; then nothing is copied or emitted
                    // and the observable just completes.
                    if (assetFileDescriptor != null) {
                        try (InputStream is = assetFileDescriptor.createInputStream()) {
                            try (OutputStream os = new FileOutputStream(getSecondArg())) {
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = is.read(buffer)) > 0) {
                                    os.write(buffer, 0, length);
                                }
                            }
                            emitter.onNext(getSecondArg());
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
        }).compose(RxDisposables.<File>defaultSchedulerToMain());
    }

    /**
     * 复制文件到uri中
     */
    public static Observable<Uri> copyFileToUri(final Context context, final File file, final Uri desUri) {
        return Observable.create(new CallbackSubscriber<Uri, File, Uri>(context, file, desUri) {
            @Override
            public void subscribe(ObservableEmitter<Uri> emitter) {
                try (InputStream is = new FileInputStream(getFirstArg())) {
                    // The source file is opened first, so a missing source fails before the
                    // destination URI is opened in write mode.
                    try (AssetFileDescriptor assetFileDescriptor = getContext().getContentResolver().openAssetFileDescriptor(getSecondArg(), "w")) {
                        if (assetFileDescriptor != null) {
                            try (OutputStream os = assetFileDescriptor.createOutputStream()) {
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = is.read(buffer)) > 0) {
                                    os.write(buffer, 0, length);
                                }
                            }
                            // Emits the destination URI rather than the file, once the output
                            // stream has been closed.
                            emitter.onNext(getSecondArg());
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
        }).compose(RxDisposables.<Uri>defaultSchedulerToMain());
    }

    /**
     * 删除文件
     */
    public static void deleteFileAsync(String path) {
        // Null or empty paths return at once without building a stream.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The delete runs on the io scheduler, so this method returns immediately and the caller
        // never receives the boolean result of File.delete.
        Observable.just(path)
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        return new File(s).delete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

}
