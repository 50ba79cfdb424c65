/*
 * Value holder for one GIF, keeping a small preview rendition and a larger rendition, each as URL,
 * width and height, plus a title and a source label. getDisplayTitle builds the bracketed caption
 * shown to the user. toString prints every field, with source labelled "from".
 */
package com.zenrimex.cyvabex.im.gif;

import android.content.Context;
import android.text.TextUtils;

import com.cyvabex.R;

public class GifData {
    private String previewUrl;
    private int previewWidth;
    private int previewHeight;
    
    /**
     * The larger rendition; in GIPHY results this is usually a downscaled rendition rather than
     * the true original.
     */
    private String originUrl;
    private int originWidth;
    private int originHeight;

    private String title;
    private String source;

    public GifData(String previewUrl, int previewWidth, int previewHeight,
                   String originUrl, int originWidth, int originHeight, String title, String source) {
        this.previewUrl = previewUrl;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.originUrl = originUrl;
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        this.title = title;
        this.source = source;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public String getOriginUrl() {
        return originUrl;
    }



    public int getOriginWidth() {
        return originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    /**
     * The title is trimmed before the emptiness check, so " cat " gives "[cat]" while null or "
     * " falls back to "[" + R.string.Gifs + "]". The context is read only on that fallback path.
     */
    public String getDisplayTitle(Context context) {
        String title = this.title;
        if (title != null) {
            title = title.trim();
        }
        if (!TextUtils.isEmpty(title)) {
            return "[" + title + "]";
        } else {
            return "[" + context.getString(R.string.Gifs) + "]";
        }
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "GifData{" +
                "previewUrl='" + previewUrl + '\'' +
                ", previewWidth=" + previewWidth +
                ", previewHeight=" + previewHeight +
                ", originUrl='" + originUrl + '\'' +
                ", originWidth=" + originWidth +
                ", originHeight=" + originHeight +
                ", title='" + title + '\'' +
                ", from=" + source +
                '}';
    }
}
