package com.zenrimex.cyvabex.doodle.loader;

/**
 * Told how the download of a chat doodle goes.
 */
public interface DoodleLoadListener {
    void showDownloading();

    void hideDownloading();

    void onDownloadError(Throwable throwable);
}
