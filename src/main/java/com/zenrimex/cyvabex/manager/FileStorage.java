/*
 * Uploads files to and removes files from the MtcFs2 file server, reporting results through
 * TaskCallback subclasses, and builds image uploads on top of that. Each native call gets a cookie
 * from MtcNotify.addCallback, and the matching notification later arrives in that listener. When a
 * callback is given, begin runs first, then a result method, then end. uploadWithProgress turns
 * upload into an Observable of StatusInfo. uploadImage runs two of these in parallel, one for a
 * generated thumbnail and one for the original. rewriteHost swaps legacy host prefixes for the
 * current host.
 */
package com.zenrimex.cyvabex.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.StatusInfo;
import com.zenrimex.cyvabex.analytics.FileTransferTracker;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.exceptions.Exceptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件服务器的上传与删除操作
 */
public class FileStorage {
    /**
     * Prefixes that rewriteHost replaces with the current file host.
     */
    private static final String[] LEGACY_HOSTS = {"203.0.113.10", "203.0.113.11"};

    public static void removeFile(String dist, final RemoveCallback callback) {
        if (callback != null) {
            callback.begin();
        }

        // The listener is registered before the native call so that its cookie can be passed to
        // Mtc_Fs2Remove. It unregisters itself on the first notification, and any notification
        // other than the remove-ok one counts as failure, with its param as the message.
        int cookie = MtcNotify.addCallback((notify, cookie1, param) -> {
            MtcNotify.removeCallback(cookie1);
            if ("MtcFs2RemoveOkNotification".equals(notify)) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onFail(param);
                }
            }

            if (callback != null) {
                callback.end();
            }
        });
        // A synchronous failure code from the native call reports onFail and end immediately.
        if (MtcFs2.Mtc_Fs2Remove(cookie, dist) == UserIdUtils.getFailedCode() && callback != null) {
            callback.onFail("Failed when invoke MtcFs2.Mtc_Fs2Remove method.");
            callback.end();
        }
    }

    public interface RemoveCallback extends TaskCallback {
        void onFail(String message);

        void onSuccess();
    }


    /**
     * Guard failures for being logged out or for an empty src call onError and then end, and
     * return before any listener is registered or tracking begins. quality is passed unchanged to
     * Mtc_Fs2Upload.
     */
    public static void upload(String src, int quality, final UploadCallback callback) {
        if (callback != null) {
            callback.begin();
        }

        if (!MtcDelegate.isLoggedIn()) {
            if (callback != null) {
                callback.onError("Failed when upload2MtcServer due to user not logged in.");
                callback.end();
            }
            return;
        }

        if (TextUtils.isEmpty(src)) {
            if (callback != null) {
                callback.onError("Failed when upload2MtcServer due to empty local file.");
                callback.end();
            }
            return;
        }

        String userId = ProfileManager.getInstance().getUid();
        int cookie;
        // Monotonic start time that the tracker uses to measure upload duration.
        long startTime = SystemClock.elapsedRealtime();
        cookie = MtcNotify.addCallback((notify, cookie1, param) -> {
            // Progress notifications leave the listener registered and do not end the task. If
            // param is not valid JSON, progress is reported as 0.
            if ("MtcFs2UploadProgressNotification".equals(notify)) {
                int progress = 0;
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    progress = jsonObject.optInt("MtcFsProgressKey");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onProgress(progress);
                }
                return;
            }
            // Any other notification is terminal, so the listener is removed and the request that
            // markStarted recorded is marked finished.
            MtcNotify.removeCallback(cookie1);
            MtcRequestMonitor.getInstance().markFinished("Mtc_Fs2Upload");
            if ("MtcFs2UploadOkNotification".equals(notify)) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    // optString yields an empty string if the link key is missing, and that empty
                    // value is still passed to onSuccess.
                    String url = jsonObject.optString("MtcFsLinkUriKey");
                    FileTransferTracker.reportUploadSuccess("ok",
                            startTime, FileUtil.getFileSizeKb(src),
                            FileUtil.getFileExtension(src));
                    if (callback != null) {
                        callback.onSuccess(url);
                    }
                } catch (JSONException e) {
                    FileTransferTracker.reportUploadFailure("fail",
                            "json", startTime, FileUtil.getFileSizeKb(src),
                            FileUtil.getFileExtension(src));
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            } else {
                // The raw param goes to onError, and the tracker derives a failure reason from it.
                FileTransferTracker.reportUploadFailure("fail",
                        FileTransferTracker.parseFailReason(param), startTime,
                        FileUtil.getFileSizeKb(src), FileUtil.getFileExtension(src));
                if (callback != null) {
                    callback.onError(param);
                }
            }
            if (callback != null) {
                callback.end();
            }
        });
        // Reported before the native call, so a start is recorded even when the call is rejected.
        FileTransferTracker.reportUploadStart(FileUtil.getFileExtension(src),
                FileUtil.getSizeText(src));
        // The task is tracked only when the native call accepted the upload, matching the
        // markFinished in the terminal branch.
        if (MtcFs2.Mtc_Fs2Upload(cookie, userId, src, quality) != Mtc.ZOK) {
            FileTransferTracker.reportUploadFailure("fail",
                    "invokeFail", startTime,
                    FileUtil.getFileSizeKb(src), FileUtil.getFileExtension(src));
            if (callback != null) {
                callback.onError("Failed when invoke MtcFs2.Mtc_Fs2Upload method.");
                callback.end();
            }
        } else {
            MtcRequestMonitor.getInstance().markStarted("Mtc_Fs2Upload");
        }
    }

    /**
     * Progress may arrive any number of times before exactly one of onSuccess or onError, and end
     * follows it.
     */
    public interface UploadCallback extends TaskCallback {
        void onSuccess(String url);

        void onProgress(int progress);

        void onError(String msg);
    }

    /**
     * Emits one StatusInfo per progress update, then one with the URL, and completes on end.
     * Failures surface as CodedException with code -100.
     */
    private static Observable<StatusInfo> uploadWithProgress(String local, int quality) {
        return Observable.create(new CallbackSubscriber<StatusInfo, String, Integer>(local, quality) {
            @Override
            public void subscribe(ObservableEmitter<StatusInfo> emitter) {
                upload(getFirstArg(), getSecondArg(), new UploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        emitter.onNext(new StatusInfo(url));
                    }

                    @Override
                    public void onProgress(int progress) {
                        emitter.onNext(new StatusInfo(progress));
                    }

                    @Override
                    public void onError(String msg) {
                        // Skips onError after disposal, because the emitter would otherwise pass
                        // the error to the global RxJava error handler.
                        if (emitter.isDisposed()) {
                            return;
                        }

                        emitter.onError(new CodedException(-100, msg));
                    }

                    @Override
                    public void begin() {

                    }

                    @Override
                    public void end() {
                        // Also runs after onError, where the emitter ignores it because the stream
                        // has already terminated.
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    /**
     * The original file is decoded to a thumbnail sized toolbarHeightPx square, saved as a
     * timestamped JPEG, and uploaded alongside the original. Both uploads use quality -1. The
     * result is emitted only if both succeed, and an error in either one fails the whole stream.
     */
    public static Observable<ServerFriend> uploadImage(Context context, String local) {
        Observable<Pair<String, String>> thumbnailUrl = Observable.just(new Pair<>(context, local))
                .flatMap(pair -> {
                    Bitmap bitmap = ImageLoader2.getBitmap(ImageLoader.with(pair.getFirst())
                            .asBitmap()
                            .load(new File(pair.getSecond()))
                            .override(App.toolbarHeightPx, App.toolbarHeightPx)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE));
                    // A null decode result is reported as an out-of-memory error.
                    if (bitmap == null) {
                        throw Exceptions.propagate(new CodedException(new OutOfMemoryError()));
                    }
                    String path = FileUtil.saveBitmap(MediaUtils.createTimestampedJpgPath(), bitmap);
                    // Warms the loader cache for the full image at the default size; its result is
                    // not used.
                    ImageLoader2.applyDefaultSize(ImageLoader.with(pair.getFirst())
                            .load(Uri.fromFile(new File(pair.getSecond()))))
                            .preload();
                    return Observable.just((path));
                })
                .compose(RxDisposables.defaultSchedulerToMain())
                .flatMap(path -> Observable.zip(Observable.just(path), uploadWithProgress(path, -1).takeLast(1),
                        (s, statusInfo) -> new Pair<>(s, statusInfo.getMessage())));
        // Subscribed by the same zip as the thumbnail chain, so the original's upload does not
        // wait for the thumbnail's.
        Observable<Pair<String, String>> avatarUrl = Observable.zip(Observable.just(local), uploadWithProgress(local, -1).takeLast(1),
                (s, statusInfo) -> new Pair<>(s, statusInfo.getMessage()));
        // alias holds the local thumbnail path and note holds the original local path; the two URL
        // fields hold the uploaded links.
        return Observable.zip(thumbnailUrl, avatarUrl, (p1, p2) -> {
            ServerFriend uploadInfo = new ServerFriend();
            uploadInfo.updateThumbnailUrl(p1.getSecond());
            uploadInfo.setAlias(p1.getFirst());
            uploadInfo.updateAvatarUrl(p2.getSecond());
            uploadInfo.setNote(p2.getFirst());
            return uploadInfo;
        });
    }

    /**
     * 历史遗留的服务器，需要换成新的服务器
     */
    public static String rewriteHost(String url) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int length = LEGACY_HOSTS.length;
        // Entries are checked from last to first, and the first prefix that matches wins.
        for (; --length >= 0; ) {
            String legacyHost = LEGACY_HOSTS[length];
            if (url.startsWith(legacyHost)) {
                // replace substitutes every occurrence of the host, not only the prefix. A url
                // made of LEGACY_HOSTS[1] followed by "/a.jpg" becomes
                // "files.service.example/a.jpg".
                return url.replace(legacyHost, "files.service.example");
            }
        }
        return url;
    }
}
