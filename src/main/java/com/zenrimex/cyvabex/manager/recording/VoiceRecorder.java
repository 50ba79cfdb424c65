/*
 * Drives one MediaRecorder or one MediaPlayer at a time behind a state of idle, recording or
 * playing, and reports changes to registered VoiceListeners. Each start method first calls
 * stopAll, so starting playback ends a recording and the reverse. Recording writes to a temp file
 * in the IM cache directory and stops itself after 60 seconds. Playback can restart at its current
 * position when the stream type changes. Media framework callbacks end in stopAll plus a notify
 * call.
 */
package com.zenrimex.cyvabex.manager.recording;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import com.zenrimex.cyvabex.rx.FileObservables;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoiceRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaRecorder.OnInfoListener {

    // 状态
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORD = 1;
    public static final int STATE_PLAY = 2;
    private static final String TAG = "SoundRecorder";
    // 错误
    public static final int ERROR_IO = 1;
    public static final int ERROR_START_RECORD = 2;
    public static final int ERROR_START_RECORD_FOREGROUND = 3;
    /**
     * Changed through setState, which notifies listeners only when the value differs.
     */
    private int state = STATE_IDLE;
    private MediaRecorder recorder;
    private File recordingFile;
    /**
     * Reset at the start of both recording and playback; only the end of a recording turns it into
     * duration.
     */
    private long startTime;
    private long duration;
    /**
     * Copy-on-write, so a listener may add or remove listeners inside a callback without breaking
     * the loop that is running.
     */
    private List<VoiceListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer player;
    /**
     * Context and uri of the current playback, kept so setStreamType can restart it; stopPlaying
     * clears uri.
     */
    private Context context;
    private Uri uri;
    private int streamType = AudioManager.STREAM_MUSIC; //音频流类型

    VoiceRecorder() {
    }

    /*package*/ int getMaxAmplitude() {
        // The amplitude is read only while recording; any other state returns 0.
        if (state != STATE_RECORD) {
            return 0;
        }
        return recorder.getMaxAmplitude();
    }

    /*package*/ void addListener(VoiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /*package*/ void removeListener(VoiceListener listener) {
        listeners.remove(listener);
    }

    /*package*/ int getState() {
        return state;
    }

    /*package*/ long getDuration() {
        // While recording, the length is live: a recording started at 1000 ms and queried at 3500
        // ms gives 2500. Otherwise the length stored by the last stop is returned, which is 0
        // after a reset.
        if (state == STATE_RECORD) {
            return System.currentTimeMillis() - startTime;
        }
        return duration;
    }

    /*package*/ File getRecordingFile() {
        return recordingFile;
    }

    /*package*/ void resetRecording() {
        stopAll(true);
        if (recordingFile != null) {
            FileObservables.deleteFileAsync(recordingFile.getAbsolutePath());
        }
        recordingFile = null;
        duration = 0;
        // Called directly rather than through setState, so listeners hear IDLE even when the state
        // was already idle.
        notifyStateChanged(STATE_IDLE);
    }

    /**
     * 开始录制语音 最大60秒 {@see #ERROR_IO}, {@see #ERROR_START_RECORD}, {@see #ERROR_START_RECORD_FOREGROUND}.
     */
    /*package*/
    void startRecording(int audioEncoder,
                        int outputFormat,
                        String ext,
                        Context context) {
        // Ends any recording or playback in progress first, so only one media object is active at
        // a time.
        stopAll(true);
        File recordingPath = new File(MediaUtils.getImFileCacheDir(context));
        try {
            recordingFile = File.createTempFile("recording", ext, recordingPath);
        } catch (IOException e) {
            notifyError(ERROR_IO);
            return;
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(outputFormat);
        recorder.setAudioEncoder(audioEncoder);

        recorder.setOutputFile(recordingFile.getAbsolutePath());
        // When the limit is reached, onInfo stops everything and calls onMaxDuration on each
        // listener.
        recorder.setMaxDuration(60000); // 1 min
        recorder.setOnInfoListener(this);

        try {
            recorder.prepare();
        } catch (IOException e) {
            notifyError(ERROR_START_RECORD);
            // The failed recorder is reset and released before it is dropped, so the next start
            // builds a fresh one.
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }
        try {
            recorder.start();
        } catch (RuntimeException e) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A start failure during a phone or VoIP call is reported as
            // ERROR_START_RECORD_FOREGROUND; any other start failure is reported as
            // ERROR_START_RECORD.
            boolean incall = (audioManager.getMode() == AudioManager.MODE_IN_CALL ||
                    audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION);
            if (incall) {
                notifyError(ERROR_START_RECORD_FOREGROUND);
            } else {
                notifyError(ERROR_START_RECORD);
            }
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }
        startTime = System.currentTimeMillis();
        setState(STATE_RECORD);
    }

    /*package*/ void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            // failures on stop are ignored
        }
        // Released even when stop threw, so the recorder's resources are still freed.
        recorder.release();
        recorder = null;
        // Measured from the start time set in startRecording: started at 1000 ms and stopped at
        // 61000 ms gives 60000.
        duration = System.currentTimeMillis() - startTime;
        setState(STATE_IDLE);
    }

    /*package*/ void startPlaying(Context context, Uri uri) {
        startPlayingAt(context, uri, 0);
    }

    private void startPlayingAt(Context context, Uri uri, int position) {
        // A restart at a position above 0 passes false, so the state stays STATE_PLAY during the
        // switch and the setState(STATE_PLAY) below does nothing, so listeners never see idle then
        // play.
        stopAll(position == 0);
        if (uri == null) {
            setState(STATE_IDLE);
            return;
        }
        player = new MediaPlayer();
        try {
            this.context = context;
            this.uri = uri;
            player.setDataSource(context, uri);
            player.setAudioStreamType(streamType);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
            // Seeking after start resumes a stream-type switch at the old position; fresh playback
            // from 0 skips it.
            if (position > 0) {
                player.seekTo(position);
            }
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "play fail:" + e.getMessage());
            // An invalid uri argument is reported with the recording start code; an I/O failure is
            // reported with ERROR_IO.
            notifyError(ERROR_START_RECORD);
            player = null;
            return;
        } catch (IOException e) {
            Logger.error(TAG, "play fail:" + e.getMessage());
            notifyError(ERROR_IO);
            player = null;
            return;
        }
        startTime = System.currentTimeMillis();
        setState(STATE_PLAY);
    }

    /*package*/ void stopPlaying(boolean updateState) {
        if (player == null) {
            return;
        }
        player.stop();
        player.release();
        player = null;
        // Clearing uri stops setStreamType from restarting playback that has already ended.
        uri = null;

        if (updateState) {
            setState(STATE_IDLE);
        }
    }

    /*package*/ void setStreamType(int streamType) {
        if (this.streamType == streamType) {
            return;
        }
        this.streamType = streamType;
        // Example: when the type changes to STREAM_VOICE_CALL while playback is at 4200 ms, a new
        // player is built on that stream and seeked to 4200.
        if (uri != null && state == STATE_PLAY) {
            startPlayingAt(context, uri, player.getCurrentPosition());
        }
    }

    /*package*/ int getStreamType() {
        return streamType;
    }

    /*package*/
    void stopAll(boolean updateState) {
        stopRecording();
        stopPlaying(updateState);
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int arg) {
        Logger.info(TAG, "recorder onInfo: what=" + what + ", extra=" + arg);
        // Other info codes are only logged.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopAll(true);
            notifyMaxDuration();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.error(TAG, "play onError: what=" + what + ", extra=" + extra);
        stopAll(true);
        notifyError(ERROR_IO);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When playback reaches its end, the state returns to idle through the same path as a
        // manual stop.
        stopAll(true);
    }

    private void setState(int state) {
        if (state == this.state) {
            return;
        }
        this.state = state;
        notifyStateChanged(this.state);
    }

    private void notifyStateChanged(int state) {
        for (VoiceListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    private void notifyError(int error) {
        for (VoiceListener listener : listeners) {
            listener.onError(error);
        }
    }

    private void notifyMaxDuration() {
        for (VoiceListener listener : listeners) {
            listener.onMaxDuration();
        }
    }

    /**
     * Implemented by callers of VoicePlayer.addListener; onStateChanged receives one of the STATE_
     * values and onError one of the ERROR_ values.
     */
    public interface VoiceListener {

        void onStateChanged(int state);

        void onError(int error);

        void onMaxDuration();
    }
}
