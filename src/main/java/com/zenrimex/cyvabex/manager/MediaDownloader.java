/*
 * Downloads a media URL into the IM file cache only once, however many observers subscribe while
 * it runs. Each subscription first returns a cached non-empty file at once. Otherwise its emitter
 * joins a per-URL list in the static pending map, and only the first emitter starts
 * FileUtil.downloadFile into a .temp file. The download callbacks send progress, the final path or
 * an error to every emitter in that list. end completes them all and removes the URL, which also
 * ends isDownloading.
 */
package com.zenrimex.cyvabex.manager;

import android.content.Context;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.StatusInfo;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.MediaUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class MediaDownloader {

    /**
     * Keyed by the URL string; an entry exists from the first subscription until the download's
     * end callback.
     */
    static final Map<String, List<ObservableEmitter>> pending = com.google.common.collect.Maps.newHashMap();

    public static Observable<StatusInfo> download(Context context, String url) {
        return Observable.create(new CallbackSubscriber<StatusInfo, Context, String>(context, url) {
            @Override
            public void subscribe(ObservableEmitter<StatusInfo> observableEmitter) {
                // The cache file name is derived from the URL by FileUtil.getFileName, so the
                // check below also finds files from earlier downloads.
                final File file = new File(MediaUtils.getImFileCacheDir(getFirstArg())
                        + File.separator + FileUtil.getFileName(getSecondArg()));
                final File temp = new File(file.getAbsolutePath() + ".temp");
                // A missing or zero-length file counts as not cached.
                if (file.length() > 0) {
                    observableEmitter.onNext(new StatusInfo(file.getAbsolutePath()));
                    observableEmitter.onComplete();
                    return;
                }

                List<ObservableEmitter> list = pending.get(getSecondArg());
                if (list == null) {
                    list = Lists.newArrayList(observableEmitter);
                } else {
                    list.add(observableEmitter);
                }
                pending.put(getSecondArg(), list);
                // 同一地址只下载一次，后来的订阅者等待结果
                if (list.size() > 1) {
                    // Example: three subscribers for one URL make list sizes 1, 2 and 3. Only the
                    // first starts the download, and later ones see only the progress reported
                    // after they joined.
                    return;
                }

                // Writing to the .temp file keeps a partial download from passing the length check
                // above.
                FileUtil.downloadFile(getSecondArg(), temp.getAbsolutePath(),
                        new FileUtil.DownloadCallback() {
                            @Override
                            public void onProgress(int progress) {
                                StatusInfo statusInfo = new StatusInfo(progress);
                                List<ObservableEmitter> list = pending.get(getSecondArg());
                                for (int i = 0; list != null && i < list.size(); i++) {
                                    list.get(i).onNext(statusInfo);
                                }
                            }

                            @Override
                            public void begin() {
                            }

                            @Override
                            public void onSuccess() {
                                String path = temp.getAbsolutePath();
                                // If the rename fails, observers receive the temp file's path
                                // instead.
                                if (temp.renameTo(file)) {
                                    path = file.getAbsolutePath();
                                }
                                StatusInfo statusInfo = new StatusInfo(path);
                                List<ObservableEmitter> list = pending.get(getSecondArg());
                                for (int i = 0; list != null && i < list.size(); i++) {
                                    list.get(i).onNext(statusInfo);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                // Emitters that are not disposed fail with code -104. Emitters
                                // ended by this error ignore the later onComplete from end.
                                CodedException e = new CodedException(-104, error);
                                List<ObservableEmitter> list = pending.get(getSecondArg());
                                for (int i = 0; list != null && i < list.size(); i++) {
                                    if (!list.get(i).isDisposed()) {
                                        list.get(i).onError(e);
                                    }
                                }
                            }

                            @Override
                            public void end() {
                                List<ObservableEmitter> list = pending.get(getSecondArg());
                                for (int i = 0; list != null && i < list.size(); i++) {
                                    list.get(i).onComplete();
                                }
                                // Removing the key lets the next subscription for this URL check
                                // the cache again or start a new download.
                                pending.remove(getSecondArg());
                            }
                        });
            }
        });
    }

    /**
     * True from the first subscription for the URL until its end callback.
     */
    public static boolean isDownloading(String url) {
        return pending.containsKey(url);
    }
}
