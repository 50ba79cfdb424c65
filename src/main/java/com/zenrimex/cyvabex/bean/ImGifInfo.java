/*
 * Describes a GIF by its type, URL, width, height and source. The static getImGifInfo builds one
 * from a GifData by chaining the setters, each of which returns this.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;
import com.zenrimex.cyvabex.im.gif.GifData;

public class ImGifInfo extends ProGuardImpl {
    private String infoType;
    private String url;
    private int width;
    private int height;
    private String from;

    /**
     * Sets infoType to "Gif" and copies the origin URL, width, height and source from gifData. A
     * null gifData throws NullPointerException at the first getter call.
     */
    public static ImGifInfo getImGifInfo(GifData gifData) {
        ImGifInfo imGifInfo = new ImGifInfo();
        imGifInfo.setInfoType("Gif")
                .setUrl(gifData.getOriginUrl())
                .setWidth(gifData.getOriginWidth())
                .setHeight(gifData.getOriginHeight())
                .setFrom(gifData.getSource());
        return imGifInfo;
    }

    public String getInfoType() {
        return infoType;
    }

    /**
     * Returning this lets the setters chain, as getImGifInfo does.
     */
    public ImGifInfo setInfoType(String infoType) {
        this.infoType = infoType;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ImGifInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public ImGifInfo setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public ImGifInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public ImGifInfo setFrom(String from) {
        this.from = from;
        return this;
    }

    @Override
    public String toString() {
        // Quotes infoType and url but not from, so a null from prints as null without quotes.
        return "ImGifInfo{" +
                "infoType='" + infoType + '\'' +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", from=" + from +
                '}';
    }
}
