package com.zenrimex.cloud;

/**
 * A file being uploaded or downloaded: its id and its uri.
 */
public class JCStorageItem {

    String fileId;
    String uri;

    public String getFileId() {
        return fileId;
    }

    public String getUri() {
        return uri;
    }
}
