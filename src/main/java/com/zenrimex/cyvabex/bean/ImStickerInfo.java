package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

/**
 * The user data of a sticker message (JSON): infoType "Sticker" and the file name of the sticker
 * it shows.
 */
public class ImStickerInfo extends ProGuardImpl {
    private String infoType;
    private String fileName;

    public String getInfoType() {
        return infoType;
    }

    public String getFileName() {
        return fileName;
    }
}
