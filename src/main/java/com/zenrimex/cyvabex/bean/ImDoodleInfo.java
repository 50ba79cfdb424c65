package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

/**
 * The user data of a doodle message (JSON): where the doodle file is, locally or at its URL, the
 * picture it was drawn on, its sticker size and when the uploaded file expires.
 */
public class ImDoodleInfo extends ProGuardImpl {
    private String localPath;
    private String imagePath;
    private int size;
    private String url;
    private long fileExpiryDate;

    public String getLocalPath() {
        return localPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public long getFileExpiryDate() {
        return fileExpiryDate;
    }
}
