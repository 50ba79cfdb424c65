/*
 * Saves images and videos to device storage and offers general file, path and size helpers.
 * prepareSaveUri picks a route by whether the source is already a non-empty local file and by API
 * level, and emits a URI string. A missing source is fetched through downloadObservable, which
 * adapts the callback-based downloadFile into an Observable. downloadFile registers an MtcNotify
 * callback before starting MtcFs2.Mtc_Fs2Download, and that callback drives the DownloadCallback
 * and the FileTransferTracker reports. save subscribes to prepareSaveUri on the main thread and
 * shows toasts for the result.
 */
package com.zenrimex.cyvabex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.FileTransferTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.manager.PendingTaskManager;
import com.zenrimex.cyvabex.manager.TaskCallback;
import com.zenrimex.cyvabex.rx.FileObservables;
import com.zenrimex.cyvabex.rx.Pair;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {
    /**
     * Emits exactly one URI string for the saved media; targetPath comes from MediaUtils as a JPG
     * or video path depending on isImage.
     */
    public static Observable<String> prepareSaveUri(Context context, boolean isImage, String fileUri) {
        String targetPath;
        if (isImage) {
            targetPath = MediaUtils.createJpgFilePath(context);
        } else {
            targetPath = MediaUtils.createVideoFilePath(context);
        }
        File file = new File(fileUri);
        // A missing or zero-length local file means fileUri is treated as a remote download URL
        // instead of a source file.
        if (!file.exists() || file.length() <= 0) {
            if (AndroidVersion.isApi29OrLater()) {
                String cacheDir = MediaUtils.getImFileCacheDir(context);
                // On API 29 and later the download lands in the IM cache directory under the
                // target's file name, and is then inserted into the media collection, so the final
                // URI comes from MediaFiles rather than from the cache path.
                String cachePath = cacheDir + File.separator + FileUtil.getFileName(targetPath);
                // The downloaded path is zipped with the (context, isImage) pair so that
                // resolveSaveUri receives everything it needs as a single argument.
                return downloadObservable(fileUri, cachePath).zipWith(Observable.just(new Pair<>(context, isImage)), Pair::new).flatMap(FileUtil::resolveSaveUri);
            } else {
                return downloadObservable(fileUri, targetPath).map(FileUtil::pathToUriString);
            }
        } else {
            // An existing file is inserted into the media collection directly on API 29 and later;
            // earlier versions copy it to targetPath.
            if (AndroidVersion.isApi29OrLater()) {
                if (isImage) {
                    return MediaFiles.insertImage(context, new File(fileUri)).map(Uri::toString);
                } else {
                    return MediaFiles.insertVideo(context, new File(fileUri)).map(Uri::toString);
                }
            } else {
                return FileObservables.copyFile(file, new File(targetPath)).map(FileUtil::fileToUriString);
            }
        }
    }

    private static String fileToUriString(File f) throws Exception {
        return Uri.fromFile(f).toString();
    }

    /**
     * The pair holds the downloaded path first and (context, isImage) second; isImage selects
     * insertImage or insertVideo.
     */
    private static ObservableSource<String> resolveSaveUri(Pair<String, Pair<Context, Boolean>> p) throws Exception {
        if (p.getSecond().getSecond()) {
            return MediaFiles.insertImage(p.getSecond().getFirst(), new File(p.getFirst())).map(Uri::toString);
        } else {
            return MediaFiles.insertVideo(p.getSecond().getFirst(), new File(p.getFirst())).map(Uri::toString);
        }
    }

    private static String pathToUriString(String path) throws Exception {
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * The callback may be null; every path through this method, synchronous or through the
     * notification, ends with onFailure or onSuccess followed by end, and begin always comes
     * first.
     */
    public static void downloadFile(final String url, final String path, final DownloadCallback callback) {
        // begin runs before the login and argument checks, so even rejected calls produce a
        // begin/end pair.
        if (callback != null) callback.begin();
        if (!MtcDelegate.isLoggedIn()) {
            if (callback != null) {
                callback.onFailure("Failed when mtcFsDownload due to user not logged in.");
                callback.end();
            }
            return;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onFailure("Failed when mtcFsDownload due to empty download url or local path.");
                callback.end();
            }
            return;
        }
        final long beginDownloadTime = SystemClock.elapsedRealtime();
        // The callback is registered before the download call because its returned id is passed to
        // Mtc_Fs2Download and ties the later notifications to this listener.
        int id = MtcNotify.addCallback((n, id1, info) -> {
            if ("MtcFs2DownloadProgressNotification".equals(n)) {
                int progress = 0;
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // If the info JSON cannot be parsed, progress is reported as 0.
                    progress = jsonObject.optInt("MtcFsProgressKey");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onProgress(progress);
                }
            } else {
                // Every notification other than progress is treated as terminal: the listener and
                // the pending task are removed first, and only an Ok notification counts as
                // success.
                MtcNotify.removeCallback(id1);
                PendingTaskManager.getInstance().removeTask("Mtc_Fs2Download");
                if ("MtcFs2DownloadOkNotification".equals(n)) {
                    FileTransferTracker.reportDownloadSuccess("ok",
                            beginDownloadTime,
                            getSizeText(path),
                            getFileSizeKb(path),
                            getFileExtension(path));
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    FileTransferTracker.reportDownloadFailure("fail",
                            FileTransferTracker.parseFailReason(info),
                            beginDownloadTime,
                            getSizeText(path),
                            getFileSizeKb(path),
                            getFileExtension(path));
                    // Network diagnostics run only when the user is still logged in and a
                    // connection exists.
                    if (MtcDelegate.isLoggedIn() && NetworkUtils.isNetworkConnected(App.getInstance())) {
                        NetworkDiagnostics.checkNetwork();
                    }
                    if (callback != null) {
                        callback.onFailure(info);
                    }
                }
                if (callback != null) {
                    callback.end();
                }
            }
        });

        FileTransferTracker.reportDownloadStart(getFileExtension(path));
        // A non-ZOK return means no notification will arrive, so the failure is reported here with
        // reason "invokeFail".
        if (MtcFs2.Mtc_Fs2Download(id, url, path, 0) != Mtc.ZOK) {
            FileTransferTracker.reportDownloadFailure("fail",
                    "invokeFail",
                    beginDownloadTime,
                    getSizeText(path),
                    getFileSizeKb(path),
                    getFileExtension(path));
            if (callback != null) {
                callback.onFailure("Failed when invoke MtcFs2.Mtc_Fs2Download method.");
                callback.end();
            }
        } else {
            // The pending task is added only after a successful start; the terminal notification
            // removes it.
            PendingTaskManager.getInstance().addTask("Mtc_Fs2Download");
        }
    }

    /**
     * A successful download emits the path with onNext and then completes through end; a failure
     * emits CodedException with code -104.
     */
    private static void downloadWithEmitter(String url, String path, ObservableEmitter<String> emitter) throws Exception {
        downloadFile(url, path, new DownloadCallback() {
            @Override
            public void begin() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess() {
                emitter.onNext(path);
            }

            @Override
            public void onFailure(String message) {
                emitter.onError(new CodedException(-104, message));
            }

            @Override
            public void end() {
                emitter.onComplete();
            }
        });
    }

    private static Observable<String> downloadObservable(String url, String path) {
        return Observable.create(emitter -> downloadWithEmitter(url, path, emitter));
    }

    public interface DownloadCallback extends TaskCallback {
        void onProgress(int progress);

        void onFailure(String message);

        void onSuccess();
    }

    /**
     * Returns the text between the last slash and the last dot, e.g. "/a/photo.jpg" gives "photo";
     * if the last dot comes before the last slash, as in "/a.b/file", everything after the slash
     * is returned ("file"). A path with no slash gives the current time in milliseconds.
     */
    public static String getFileBaseName(String filePath) {
        String baseName;
        int p1 = filePath.lastIndexOf("/");
        int p2 = filePath.lastIndexOf(".");
        if (p1 != -1) {
            if (p2 != -1 && p1 < p2) {
                baseName = filePath.substring(p1 + 1, p2);
            } else {
                baseName = filePath.substring(p1 + 1);
            }
        } else {
            baseName = String.valueOf(System.currentTimeMillis());
        }
        return baseName;
    }

    /**
     * Returns the part after the last slash, or the whole string if it contains no slash.
     */
    public static String getFileName(String filePath) {
        String name;
        int pos = filePath.lastIndexOf("/");
        if (pos != -1) {
            name = filePath.substring(pos + 1);
        } else {
            name = filePath;
        }
        return name;
    }

    /**
     * If "/d/a.jpg" exists, this tries "/d/a-1.jpg", "/d/a-2.jpg" and so on until a name is free;
     * a path that does not exist is returned unchanged, as an absolute path.
     */
    public static String getUniqueFilePath(String path) {
        String ext = "";
        File f = new File(path);
        int p1 = path.lastIndexOf("/");
        int p2 = path.lastIndexOf(".");
        // A dot counts as an extension only when it comes after the last slash, so in "/d.x/file"
        // the suffix is appended as "/d.x/file-1".
        if (p2 > p1) {
            ext = path.substring(p2);
            path = path.substring(0, p2);
        }
        int index = 0;
        while (f.exists()) {
            index++;
            f = new File(path + "-" + index + ext);
        }
        return f.getAbsolutePath();
    }

    /**
     * An empty path fails immediately with the failure toast and no save is attempted.
     */
    @SuppressLint("CheckResult")
    public static void save(final Context context, String path, boolean isImage) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(context, R.string.Save_failed);
            return;
        }
        // The success toast runs on completion and the failure toast runs on error, both on the
        // main thread; each emitted URI is passed to the media scan.
        FileUtil.prepareSaveUri(context, isImage, path).observeOn(AndroidSchedulers.mainThread()).doOnComplete(FileUtil::showSaveSuccess).subscribe(FileUtil::scanSavedFile, FileUtil::showSaveFailed);
    }

    private static void showSaveSuccess() throws Exception {
        ToastUtils.showToast(App.getInstance(), R.string.Save_successfully);
    }

    private static void scanSavedFile(String uri) throws Exception {
        if (uri.startsWith("file://")) {
            String path = Uri.parse(uri).getPath();
            com.cyvabex.ui.FileUtil.scanMediaFiles(new File[]{new File(Objects.requireNonNull(path))});
        }
    }

    private static void showSaveFailed(Throwable t) throws Exception {
        ToastUtils.showToast(App.getInstance(), R.string.Save_failed);
    }

    /**
     * Children are deleted first because a directory must be empty before it can be deleted; a
     * null listFiles result skips the children, and a failed delete is ignored.
     */
    public static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            if (fs != null) {
                for (File file : fs) {
                    deleteRecursively(file);
                }
            }
        }
        try {
            f.delete();
        } catch (Exception ignored) {
        }
    }

    /**
     * Rounds size up to a multiple of unit with a minimum of one unit: with unit 100, 0 gives 100,
     * 250 gives 300 and 300 stays 300.
     */
    public static int roundUpTo(int unit, int size) {
        if (size < unit) {
            return unit;
        }
        if (size % unit == 0) {
            return size;
        }
        return (size / unit + 1) * unit;
    }

    /**
     * Size in whole kilobytes rounded up to 100k steps, e.g. 153600 bytes = 150 KB gives "200k"; a
     * missing file reports "100k", the same as the smallest step.
     */
    public static String getSizeText(String path) {
        File file = new File(path);
        if (file.exists()) {
            int sizeKb = (int) (file.length() / 1024);
            return roundUpTo(100, sizeKb) + "k";
        }
        return "100k";
    }

    /**
     * Fractional kilobytes, or 0 when the file does not exist.
     */
    public static float getFileSizeKb(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.length() / 1024f;
        } else {
            return 0;
        }
    }

    /**
     * Returns the text after the last dot, e.g. "clip.mp4" gives "mp4"; with no dot, lastIndexOf
     * gives -1, so the whole string is returned.
     */
    public static String getFileExtension(String fileUri) {
        return fileUri.substring(fileUri.lastIndexOf(".") + 1);
    }

    /**
     * Writes the bitmap as JPEG at quality 100; returns path on success and "" for a null image or
     * an IOException.
     */
    public static String saveBitmap(String path, Bitmap image) {
        if (image == null) return "";
        try {
            FileOutputStream fos = new FileOutputStream(path);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies in 1 KB chunks; dest is created or truncated, and try-with-resources closes both
     * streams even when the copy throws.
     */
    public static File copyFile(File source, File dest) throws IOException {
        try (InputStream is = new FileInputStream(source);
             OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
        return dest;
    }

    /**
     * 将 uri 指向的内容写入到指定的文件
     *
     * @param uri 文件的uri
     * @param dir 要写入的目标文件
     */
    public static File copyUriToFile(Context context, Uri uri, File dir) throws IOException {
        // If the resolver returns no descriptor, nothing is written, but the given file is still
        // returned.
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            if (descriptor != null) {
                try (InputStream is = descriptor.createInputStream();
                     OutputStream os = new FileOutputStream(dir)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                }
            }
        }
        return dir;
    }


    /**
     * Java文件操作 复制文件夹
     *
     * @param oldPath String 原文件路径 如：c:/fqf
     * @param newPath String 复制后路径 如：f:/fqf/ff
     */
    public static String copyDirectory(String oldPath, String newPath) {
        // Copies only plain files and subdirectories, recursing for each subdirectory; returns
        // newPath, or null when an exception is caught at this level, including when oldPath
        // cannot be listed and list() returns null.
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                newFile.mkdirs();  //如果文件夹不存在 则建立新文件夹
            }
            // Entry names are joined onto oldPath with a separator only when oldPath does not
            // already end with one.
            String[] file = oldFile.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                // Each file is copied under newPath with the same name in 5 KB chunks, overwriting
                // any existing file there.
                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream out = new FileOutputStream(newPath + "/" +
                            (temp.getName()));
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        out.write(b, 0, len);
                    }
                    out.flush();
                    out.close();
                    input.close();
                }
                // The recursive call's return value is not checked, so this level still returns
                // newPath.
                if (temp.isDirectory()) {//如果是子文件夹
                    copyDirectory(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return newPath;
    }
}
