/*
 * Wraps one MediaPlayer that exists only while a uri is set and the texture's surface is alive.
 * openVideo is reached from both setVideoURI and onSurfaceTextureAvailable, and does nothing until
 * both are present. Two fields drive playback: currentState follows the player through its
 * callbacks and is reported to the state listener, and targetState holds the caller's last
 * request. onPrepared uses targetState to carry out a start made too early, along with any seek
 * stored in seekWhenPrepared. Destroying the surface releases the player; a new surface with the
 * same uri builds a fresh one.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video on a TextureView through a MediaPlayer. The player is built when both the uri
 * and the surface are there; start and pause asked for before it is prepared wait for it.
 * Listeners hear the state: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 playback completed.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface OnCurrentStateChangeListener {
        void onPlayerStateChanged(int state);
    }

    private Uri uri;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    /**
     * currentState is what the player is in now; targetState is what start, pause or stopPlayback
     * last asked for.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * Set by the buffering callback and reset to 0 for each new player.
     */
    private int bufferPercentage;
    /**
     * A position in ms waiting for preparation; 0 means none, so an early seek to 0 is simply not
     * stored.
     */
    private int seekWhenPrepared;

    private OnCurrentStateChangeListener stateChangeListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setOnCurrentStateChangeListener(OnCurrentStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    /**
     * Clears any pending seek but keeps targetState, so an earlier start still plays the new video
     * once it is prepared. Without a surface yet, opening waits for onSurfaceTextureAvailable.
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Before preparation this only records the request; onPrepared calls start again.
     */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            setCurrentState(STATE_PLAYING);
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a playing player is paused, but the request is recorded either way, so a pending
        // start is cancelled.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setCurrentState(STATE_PAUSED);
        }
        targetState = STATE_PAUSED;
    }

    /**
     * The uri stays set, so a later surface prepares the video again, but with targetState idle it
     * does not start.
     */
    public void stopPlayback() {
        release();
        targetState = STATE_IDLE;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * -1 while nothing is prepared.
     */
    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    /**
     * True for prepared, playing, paused and playback completed.
     */
    public boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    private void openVideo() {
        if (uri == null || surface == null) {
            return;
        }
        // Drops any previous player first, so only one ever exists.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            // All callbacks are set before prepareAsync, so the prepared and error events are not
            // missed.
            mediaPlayer.setOnPreparedListener(this::onPrepared);
            mediaPlayer.setOnCompletionListener(mp -> {
                setCurrentState(STATE_PLAYBACK_COMPLETED);
                targetState = STATE_PLAYBACK_COMPLETED;
            });
            mediaPlayer.setOnErrorListener(this::onError);
            mediaPlayer.setOnInfoListener((mp, what, extra) ->
                    onInfoListener != null && onInfoListener.onInfo(mp, what, extra));
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferPercentage = percent);
            bufferPercentage = 0;
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            setCurrentState(STATE_PREPARING);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Failures go through onError, so listeners see the error state; the half-set-up
            // player stays in mediaPlayer until the next release.
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void onPrepared(MediaPlayer mp) {
        // The state changes first, so the prepared listener already sees isInPlaybackState true.
        // The stored seek and then a requested start follow.
        setCurrentState(STATE_PREPARED);
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared);
        }
        if (targetState == STATE_PLAYING) {
            start();
        }
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        setCurrentState(STATE_ERROR);
        targetState = STATE_ERROR;
        if (onErrorListener != null) {
            onErrorListener.onError(mp, what, extra);
        }
        // Returning true tells MediaPlayer the error is handled, so the completion callback is not
        // also fired.
        return true;
    }

    private void release() {
        if (mediaPlayer != null) {
            // STATE_IDLE is reported only when a player existed.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            setCurrentState(STATE_IDLE);
        }
    }

    private void setCurrentState(int state) {
        // Listeners hear only real changes, so a repeated state is not reported again.
        if (currentState != state) {
            currentState = state;
            if (stateChangeListener != null) {
                stateChangeListener.onPlayerStateChanged(state);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new surface builds a player if a uri is already set.
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released before the surface it draws into. Returning true lets the view
        // release the SurfaceTexture itself.
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
