/*
 * Plays a raw audio resource on the voice-call stream and runs a callback once playback is over,
 * either after a set number of plays or on a player error. play() resets the one MediaPlayer,
 * loads the resource and starts it; onCompletion then counts plays down or schedules a replay on
 * the shared Handler after repeatDelay. stop() and release() drop the callback and any pending
 * replay. release() nulls the player, so play() must not be called after it.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

public class RawSoundPlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {
    /**
     * Shared by every instance. The no-argument Handler constructor binds it to the Looper of the
     * thread that first loads this class, and delayed replays run there.
     */
    private static Handler handler = new Handler();
    private MediaPlayer player;
    /**
     * Plays still left. A negative value means repeat without end.
     */
    private int loopCount;
    private long repeatDelay;

    private Runnable completionCallback;
    private Runnable restartRunnable;

    public RawSoundPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public void release() {
        if (player != null) {
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        completionCallback = null;
        handler.removeCallbacks(restartRunnable);
        restartRunnable = null;
    }

    public void play(Context context, int resId, int loop, int repeatDelay, Runnable completion) {
        player.reset();
        setRawSource(context, resId);

        loopCount = loop;
        this.repeatDelay = repeatDelay;
        completionCallback = completion;
        // Native looping is used only for endless repeats with no gap; delayed repeats are driven
        // by onCompletion. For example, loop -1 with delay 0 loops natively, while loop -1 with
        // delay 500 restarts 500 ms after each end.
        if (loopCount < 0 && repeatDelay <= 0) {
            player.setLooping(true);
        }
        try {
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.reset();
        }
        completionCallback = null;
        if (restartRunnable != null) {
            handler.removeCallbacks(restartRunnable);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        runCompletion();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A non-negative loop count counts down the remaining plays; otherwise replay after the delay
        if (loopCount >= 0 && --loopCount <= 0) {
            // With loop 3 the count drops to 2, 1, then 0, so the callback runs after the third
            // play. Loop 0 or 1 ends after one play.
            runCompletion();
        } else {
            if (repeatDelay >= 0) {
                // The Runnable is built once and reused, so removeCallbacks in stop() and
                // release() matches the posted instance.
                if (restartRunnable == null) {
                    restartRunnable = new Runnable() {
                        @Override
                        public void run() {
                            player.start();
                        }
                    };
                }
                handler.postDelayed(restartRunnable, repeatDelay);
            }
        }
    }

    private void runCompletion() {
        Runnable run = completionCallback;
        if (run != null) {
            run.run();
        }
    }

    private void setRawSource(Context context, int resId) {
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
        // openRawResourceFd returns null for a compressed resource. The player is then left
        // without a source, and prepare() throws into the catch in play().
        if (afd == null) return;
        try {
            // The offset and length are required because the descriptor spans the whole package
            // file, not just this resource.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
