/*
 * Uploads a local file through FileStorage only once per file path, and shares the result with
 * every subscriber that arrives while the upload runs. Emitters are grouped by path in the static
 * pending map, and only the first emitter starts the upload. Each callback, holding the map's
 * lock, sends progress, the returned URL, an error with code -100, or completion to every emitter
 * in the group. end removes the path, so a later subscription uploads again.
 */
package com.zenrimex.cyvabex.manager;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.StatusInfo;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class MediaUploader {

    static final Map<String, List<ObservableEmitter>> pending = com.google.common.collect.Maps.newHashMap();

    public static Observable<StatusInfo> upload(String file) {
        // MtcUserManager.expirySeconds is read when upload is called, not when the Observable is
        // subscribed. It is passed to FileStorage.upload as the second argument.
        return Observable.create(new CallbackSubscriber<StatusInfo, String, Integer>(file, MtcUserManager.expirySeconds) {
            @Override
            public void subscribe(ObservableEmitter<StatusInfo> observableEmitter) {
                // Registration holds the lock so that two subscribers for one path cannot both
                // find an empty list and both start an upload.
                synchronized (pending) {
                    List<ObservableEmitter> list = pending.get(getFirstArg());
                    if (list == null) {
                        list = Lists.newArrayList(observableEmitter);
                    } else {
                        list.add(observableEmitter);
                    }
                    pending.put(getFirstArg(), list);
                    // 同一文件只上传一次，后来的订阅者等待结果
                    if (list.size() > 1) {
                        return;
                    }
                }

                // Started outside the synchronized block; each callback takes the lock again
                // before reading the list.
                FileStorage.upload(getFirstArg(), getSecondArg(), new FileStorage.UploadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        StatusInfo statusInfo = new StatusInfo(progress);
                        synchronized (pending) {
                            List<ObservableEmitter> list = pending.get(getFirstArg());
                            for (int i = 0; list != null && i < list.size(); i++) {
                                list.get(i).onNext(statusInfo);
                            }
                        }
                    }

                    @Override
                    public void begin() {
                    }

                    @Override
                    public void onSuccess(String url) {
                        StatusInfo statusInfo = new StatusInfo(url);
                        synchronized (pending) {
                            List<ObservableEmitter> list = pending.get(getFirstArg());
                            for (int i = 0; list != null && i < list.size(); i++) {
                                list.get(i).onNext(statusInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Emitters already disposed by their subscriber are skipped; the rest fail
                        // with code -100.
                        CodedException e = new CodedException(-100, error);
                        synchronized (pending) {
                            List<ObservableEmitter> list = pending.get(getFirstArg());
                            for (int i = 0; list != null && i < list.size(); i++) {
                                if (!list.get(i).isDisposed()) {
                                    list.get(i).onError(e);
                                }
                            }
                        }
                    }

                    @Override
                    public void end() {
                        synchronized (pending) {
                            List<ObservableEmitter> list = pending.get(getFirstArg());
                            for (int i = 0; list != null && i < list.size(); i++) {
                                list.get(i).onComplete();
                            }
                            // Until this removal, new subscribers for the path join the running
                            // upload instead of starting another.
                            pending.remove(getFirstArg());
                        }
                    }
                });
            }
        });
    }
}
