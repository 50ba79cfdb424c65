package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.cyvabex.utils.NetworkUtils;

/**
 * The diagnostics overlay of a call screen (opened by tapping the status line three times): the
 * device and its network.
 */
public class StatisticView extends TextView {

    public StatisticView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setTextColor(Color.WHITE);
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setText("device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nandroid: " + Build.VERSION.RELEASE
                + "\nnetwork: " + (NetworkUtils.isNetworkConnected(getContext()) ? "connected" : "none"));
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
