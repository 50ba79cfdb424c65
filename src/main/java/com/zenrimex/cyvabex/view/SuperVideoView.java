/*
 * Wraps a TextureVideoView with a thumbnail, a large start button and an auto-hiding controller
 * bar that holds a small play/pause button, a seek bar and time labels. startPlay loads the Uri
 * and plays it, or calls the download listener when no Uri is set. State changes reported by the
 * video view drive the progress loop, the icons and the completion UI. A self-rescheduling
 * Runnable refreshes the seek bar while playing, and the seeking flag suspends it while the user
 * drags. Controller visibility is tracked in controllerVisible and hidden later by a posted
 * Runnable; controllerLocked blocks tap toggling, the large button on completion and icon updates.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvabex.R;
import com.zenrimex.cyvabex.utils.TimeUtils;

public class SuperVideoView extends FrameLayout
        implements MediaPlayer.OnInfoListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        TextureVideoView.OnCurrentStateChangeListener {
    @BindView(R.id.videoView)
    TextureVideoView videoView;
    @BindView(R.id.ivThumbnail)
    ImageView ivThumbnail;
    @BindView(R.id.rlMediaController)
    RelativeLayout rlMediaController;
    @BindView(R.id.ivPlayPauseLarge)
    ImageView ivPlayPauseLarge;
    @BindView(R.id.ivPlayPauseSmall)
    ImageView ivPlayPauseSmall;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.tvCurrentTime)
    TextView tvCurrentTime;
    @BindView(R.id.tvTotalTime)
    TextView tvTotalTime;
    /**
     * True from the start to the end of a user drag on the seek bar; while set, updateProgress
     * returns early and the progress loop stops rescheduling.
     */
    private boolean seeking;
    private Uri videoUri;
    /**
     * When false, startPlay returns without playing or calling the download listener.
     */
    private boolean canStartPlay = true;
    private DownloadClickListener downloadClickListener;
    /**
     * Mirrors the controller bar's visibility and changes only in setMediaControllerVisible, so
     * listeners see each real change once.
     */
    private boolean controllerVisible;
    private MediaControllerVisibleListener mediaControllerVisibleListener;
    private PlayStatusListener playStatusListener;
    private boolean controllerLocked = false;

    /**
     * Kept as a single instance so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private final Runnable hideControllerRunnable = this::hideController;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int pos = updateProgress(false);
            if (!seeking && videoView.isPlaying()) {
                // Aligns the next refresh to the next whole second of playback: at pos 2350 it
                // runs again after 650 ms, at about 3000. The loop ends once playback stops or a
                // drag begins, and state 3 restarts it.
                postDelayed(progressRunnable, 1000 - (pos % 1000));
            }
        }
    };

    /**
     * Posted on and removed from ivThumbnail, so reset can cancel it through the same view.
     */
    private Runnable hideThumbnailRunnable = () -> hideThumbnail();

    public SuperVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating before binding is required because ButterKnife looks the bound views up in the
        // inflated children.
        inflate(getContext(), R.layout.super_video_view, this);
        ButterKnife.bind(this, this);
        seekBar.setOnSeekBarChangeListener(this);
        videoView.setOnCurrentStateChangeListener(this);
        videoView.setOnInfoListener(this);
        // Taps anywhere on the frame reach onClick and toggle the controller.
        setOnClickListener(this);
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public ImageView getThumbnailView() {
        return ivThumbnail;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // Waits 200 ms after the first rendered frame before hiding the thumbnail. Returning
            // true reports the info event as handled.
            ivThumbnail.postDelayed(hideThumbnailRunnable, 200);
        }
        return true;
    }

    @OnClick(R.id.ivPlayPauseLarge)
    public void startPlay() {
        if (!canStartPlay) {
            return;
        }
        // A null or empty Uri means nothing is playable yet, so the download listener is told
        // instead.
        if (videoUri == null || TextUtils.isEmpty(videoUri.toString())) {
            if (downloadClickListener != null) {
                downloadClickListener.onClick();
            }
        } else {
            videoView.setVideoURI(videoUri);
            // Starts without showing the controller; the large button is hidden right after.
            play(false);
            setLargeMediaButtonVisible(false);
        }
    }

    @OnClick(R.id.ivPlayPauseSmall)
    public void doPlayPause() {
        if (videoView.isPlaying()) {
            pause(true);
        } else {
            play(true);
            setLargeMediaButtonVisible(false);
        }
    }

    public void play(boolean autoHideController) {
        videoView.start();
        if (autoHideController) {
            // Shows the controller and schedules it to hide 3 seconds later.
            showController(3000);
        }
        if (playStatusListener != null) {
            playStatusListener.onPlay();
        }
    }

    public void pause(boolean autoHideController) {
        videoView.pause();
        if (autoHideController) {
            showController(3000);
        }
        if (playStatusListener != null) {
            playStatusListener.onPlayPaused();
        }
    }

    public void stop() {
        videoView.stopPlayback();
        if (playStatusListener != null) {
            playStatusListener.onPlayStopped();
        }
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void seekTo(int pos) {
        videoView.seekTo(pos);

    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void setLargeMediaButtonVisible(boolean visible) {
        ivPlayPauseLarge.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setThumbnailVisible(boolean visible) {
        ivThumbnail.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A delay of 0 shows the bar without touching any pending hide. Any other value cancels the
     * pending hide and schedules a new one.
     */
    public void showController(int delayMills) {
        if (!controllerVisible) {
            setMediaControllerVisible(true);
        }
        if (delayMills != 0) {
            removeCallbacks(hideControllerRunnable);
            postDelayed(hideControllerRunnable, delayMills);
        }
    }

    public void hideController() {
        if (controllerVisible) {
            setMediaControllerVisible(false);
        }
    }

    private void toggleController() {
        if (controllerVisible) {
            hideController();
        } else {
            showController(3000);
        }
    }

    private void setMediaControllerVisible(boolean visible) {
        // Guarded so repeated calls with the same value neither touch the view nor notify the
        // listener.
        if (controllerVisible != visible) {
            rlMediaController.setVisibility(visible ? VISIBLE : GONE);
            controllerVisible = visible;
            if (mediaControllerVisibleListener != null) {
                mediaControllerVisibleListener.onVisibilityChanged(visible);
            }
        }
    }

    /**
     * Writes the position as thousandths of the duration, so 30000 ms of 120000 ms gives 250. The
     * long cast keeps pos * 1000 from overflowing int beyond about 2147483 ms. Buffer percent
     * times 10 maps onto the same 0 to 1000 scale. A duration of 0 or less leaves the thumb alone
     * but still updates the labels. forceStart shows position 0. Returns 0 while seeking.
     */
    private int updateProgress(boolean forceStart) {
        if (seeking) {
            return 0;
        }
        int pos = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        if (forceStart) {
            pos = 0;
        }
        if (duration > 0) {
            long pos1000 = (long) pos * 1000 / duration;
            seekBar.setProgress((int) pos1000);
        }
        int percent = videoView.getBufferPercentage();
        seekBar.setSecondaryProgress(percent * 10);
        tvCurrentTime.setText(TimeUtils.formatDuration(getContext(), pos));
        tvTotalTime.setText(TimeUtils.formatDuration(getContext(), duration));
        return pos;
    }

    private void updatePlayPauseIcon() {
        // While playing, only the small icon changes; the large button keeps whatever icon it has.
        if (videoView.isPlaying()) {
            ivPlayPauseSmall.setImageResource(R.drawable.ic_media_pause_small);
        } else {
            ivPlayPauseLarge.setImageResource(R.drawable.ic_media_play_large);
            ivPlayPauseSmall.setImageResource(R.drawable.ic_media_play_small);
        }
    }

    public void updateLargeButtonIcon(boolean isResource) {
        // True selects the play icon and false the download icon.
        ivPlayPauseLarge.setImageResource(isResource ? R.drawable.ic_media_play_large : R.drawable.im_video_download);

    }

    public void setCanStartPlay(boolean canStartPlay) {
        this.canStartPlay = canStartPlay;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A one-hour delay keeps the controller on screen for the whole drag; onStopTrackingTouch
        // brings it back to 3 seconds.
        showController(3600000);
        seeking = true;
        // Stops the progress loop so it cannot move the thumb under the user's finger.
        removeCallbacks(progressRunnable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }
        long duration = videoView.getDuration();
        // The product is computed in long before TimeUtils.toSeconds converts it into the value
        // passed to seekTo.
        long newPosition = duration * progress;
        newPosition = TimeUtils.toSeconds(newPosition);
        videoView.seekTo((int) newPosition);
        tvCurrentTime.setText(TimeUtils.formatDuration(getContext(), newPosition));
        if (playStatusListener != null) {
            playStatusListener.onSeekProgressChanged(seekBar, progress, fromUser);
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        showController(3000);
        // Restarts the progress loop, which reschedules itself only while the video is playing.
        post(progressRunnable);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until the video view is in a playback state, and whenever the
        // controller is locked.
        if (videoView.isInPlaybackState() && !controllerLocked) {
            toggleController();
        }
    }


    @Override
    public void onPlayerStateChanged(int state) {
        switch (state) {
            case -1: { // error
                hideController();
                break;
            }
            case 3: { // playing
                // Starts the periodic progress refresh.
                post(progressRunnable);
                break;
            }
            case 4: { // paused
                removeCallbacks(progressRunnable);
                break;
            }
            case 5: { // playback completed
                removeCallbacks(progressRunnable);
                // Resets the bar and time label to 0 while still showing the total duration.
                updateProgress(true);
                hideController();
                if (!controllerLocked)
                    setLargeMediaButtonVisible(true);
                if (playStatusListener != null) {
                    playStatusListener.onComplete();
                }
                break;
            }
        }
        // Runs after every state change, including ones not handled by the switch.
        if (!controllerLocked)
            updatePlayPauseIcon();
    }

    public interface MediaControllerVisibleListener {
        void onVisibilityChanged(boolean visible);
    }

    public void setOnMediaControllerVisibleChangeListener(
            MediaControllerVisibleListener mediaControllerVisibleListener) {
        this.mediaControllerVisibleListener = mediaControllerVisibleListener;
    }

    public void setOnVideoDownloadClickListener(DownloadClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    public interface DownloadClickListener {
        void onClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops playback and restores the thumbnail and large button so a reattached view starts
        // from its initial look.
        reset(true);
    }

    public void reset(boolean largeVisible) {
        // Stops playback, hides the controller, sets the large button, shows the thumbnail and
        // cancels any pending thumbnail hide.
        stop();
        hideController();
        setLargeMediaButtonVisible(largeVisible);
        setThumbnailVisible(true);
        // Without this, a hide posted just before reset could hide the thumbnail that was just
        // restored.
        ivThumbnail.removeCallbacks(hideThumbnailRunnable);
    }

    private void hideThumbnail() {
        setThumbnailVisible(false);
    }

    public void setHideController(boolean hide) {
        // Sets controllerLocked.
        controllerLocked = hide;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        videoView.setOnPreparedListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(listener);
    }

    public void setVideoPlayStatusListener(PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    public interface PlayStatusListener {
        void onSeekProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onPlay();

        void onPlayPaused();

        void onPlayStopped();

        void onComplete();
    }
}
