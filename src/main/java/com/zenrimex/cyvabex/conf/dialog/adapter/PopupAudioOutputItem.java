package com.zenrimex.cyvabex.conf.dialog.adapter;

import android.graphics.drawable.Drawable;

/**
 * One row of the audio output popup: its icon and its text.
 */
public class PopupAudioOutputItem {

    private final Drawable icon;
    private final String text;

    public PopupAudioOutputItem(Drawable icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public Drawable icon() {
        return icon;
    }

    public String text() {
        return text;
    }
}
