package com.zenrimex.cloud;

/**
 * File transfer events: progress of a file, and its end (uri set when the upload succeeded).
 */
public interface JCStorageCallback {

    void onFileUpdate(JCStorageItem item);

    void onFileResult(JCStorageItem item);
}
