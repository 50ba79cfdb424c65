package com.zenrimex.cyvabex.doodle.loader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenrimex.cyvabex.StatusInfo;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.manager.MediaDownloader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;

import java.io.File;

/**
 * One chat doodle to show: its recorded actions, from a local file or a URL, and the picture of
 * the finished doodle. into shows the picture and fetches the actions; play replays the actions
 * on the doodle layout. A doodle whose expiry date (in seconds) has passed and that isn't stored
 * locally fails with MtcException -158.
 */
public class DoodleRequest {

    private final String filePath;
    private final String url;
    private String imagePath;
    private int width;
    private int height;
    private int stickerSize;
    private long expiryDate;
    private DoodleLoadListener listener;

    DoodleRequest(String filePath, String url) {
        this.filePath = filePath;
        this.url = url;
    }

    public DoodleRequest imagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public DoodleRequest resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public DoodleRequest stickerSize(int stickerSize) {
        this.stickerSize = stickerSize;
        return this;
    }

    public DoodleRequest expiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
        return this;
    }

    public DoodleRequest listener(DoodleLoadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the doodle's picture in imageView and makes sure its actions are at hand.
     */
    public void into(DoodleLayout doodleLayout, ImageView imageView) {
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoader2.loadFileOrUrl(imagePath, null, width, height, imageView);
        }
        fetchActions(doodleLayout.getContext()).subscribe(path -> {
        }, throwable -> {
        });
    }

    /**
     * Starts or stops the replay of the doodle on doodleLayout.
     */
    public void play(DoodleLayout doodleLayout, boolean playing) {
        if (!playing) {
            doodleLayout.stopPlayback();
            return;
        }
        fetchActions(doodleLayout.getContext())
                .observeOn(Schedulers.io())
                .map(path -> new JSONArray(DoodleLayout.readFileText(path)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(doodleLayout::playRecorded, throwable -> {
                });
    }

    /**
     * Emits the local path of the actions file, downloading it first when needed; the listener
     * hears of the download and of its failure.
     */
    private Observable<String> fetchActions(Context context) {
        if (!TextUtils.isEmpty(filePath) && new File(filePath).length() > 0) {
            return Observable.just(filePath);
        }
        if (expiryDate > 0 && expiryDate < System.currentTimeMillis() / 1000) {
            notifyError(new MtcException(-158, "doodle expired"));
            return Observable.error(new MtcException(-158, "doodle expired"));
        }
        if (TextUtils.isEmpty(url)) {
            return Observable.error(new MtcException("doodle has no source"));
        }
        if (listener != null) {
            listener.showDownloading();
        }
        return MediaDownloader.download(context, url)
                .takeLast(1)
                .map(StatusInfo::getMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(path -> {
                    if (listener != null) {
                        listener.hideDownloading();
                    }
                })
                .doOnError(this::notifyError);
    }

    private void notifyError(Throwable throwable) {
        if (listener != null) {
            listener.hideDownloading();
            listener.onDownloadError(throwable);
        }
    }
}
