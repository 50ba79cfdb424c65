/*
 * Connects the views of SuperVideoView's inflated layout to its package-visible fields and wires
 * the two play buttons to startPlay and doPlayPause. ButterKnife.bind(this, this) in
 * SuperVideoView.initView finds this class by its name and calls the constructor, with the view
 * serving as both target and source.
 */
package com.zenrimex.cyvabex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class SuperVideoView_ViewBinding implements Unbinder {
    private SuperVideoView target;

    /**
     * Keep the two clickable views that received listeners in the constructor.
     */
    private View largePlayView;
    private View smallPlayView;

    public SuperVideoView_ViewBinding(final SuperVideoView target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view has another type; the
        // quoted text names the field in that error.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", TextureVideoView.class);
        target.ivThumbnail = Utils.findRequiredViewAsType(source, R.id.ivThumbnail, "field 'ivThumbnail'", ImageView.class);
        target.rlMediaController = Utils.findRequiredViewAsType(source, R.id.rlMediaController, "field 'rlMediaController'", RelativeLayout.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
        target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tvTotalTime, "field 'tvTotalTime'", TextView.class);
        // The description names both the field and the click method, so a missing view reports
        // both.
        View playView = Utils.findRequiredView(source, R.id.ivPlayPauseLarge, "field 'ivPlayPauseLarge' and method 'startPlay'");
        target.ivPlayPauseLarge = Utils.castView(playView, R.id.ivPlayPauseLarge, "field 'ivPlayPauseLarge'", ImageView.class);
        largePlayView = playView;
        // ButterKnife's debouncing listener drops further clicks until the current one finishes,
        // so a quick double tap calls startPlay once.
        playView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startPlay();
            }
        });

        View smallPauseView = Utils.findRequiredView(source, R.id.ivPlayPauseSmall, "field 'ivPlayPauseSmall' and method 'doPlayPause'");
        target.ivPlayPauseSmall = Utils.castView(smallPauseView, R.id.ivPlayPauseSmall, "field 'ivPlayPauseSmall'", ImageView.class);
        smallPlayView = smallPauseView;
        // The same debouncing applies here, so a quick double tap cannot toggle play and pause
        // twice.
        smallPauseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doPlayPause();
            }
        });

    }

    @Override
    public void unbind() {

    }
}
