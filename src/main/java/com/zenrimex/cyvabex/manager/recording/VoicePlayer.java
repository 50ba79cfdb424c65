/*
 * Process-wide front end over one VoiceRecorder that pairs recording with audio focus and
 * remembers which source is playing. startRecording takes focus and starts AAC capture.
 * stopRecording either keeps or discards the file and gives focus back. startPlaying stores the
 * caller's sourceId so getSourceId and isPlaying can tell which item is active, and listeners and
 * queries pass straight through to the shared recorder.
 */
package com.zenrimex.cyvabex.manager.recording;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.manager.GlobalManager;

import java.io.File;

/**
 * 语音播放器
 *
 */
public class VoicePlayer {

    /**
     * Drawn once from GlobalManager's counter, when the singleton is built.
     */
    private int id;

    /**
     * -1 means no tracked playback; set by startPlaying and cleared by startRecording and
     * stopPlaying.
     */
    private int sourceId = -1;
    private VoiceRecorder recorder = new VoiceRecorder();

    private VoicePlayer() {
        id = GlobalManager.getInstance().nextId();
    }

    public void startRecording() {
        requestAudioFocus();
        // the condition never holds, so AAC in an MPEG-4 container is recorded
        if ("audio/amr".equals("audio/aac")) {
            recorder.startRecording(MediaRecorder.AudioEncoder.AMR_NB,
                    MediaRecorder.OutputFormat.THREE_GPP, ".3gp", App.getInstance());
        } else {
            recorder.startRecording(MediaRecorder.AudioEncoder.AAC,
                    MediaRecorder.OutputFormat.MPEG_4, ".m4a", App.getInstance());
        }
        sourceId = -1;
    }

    /**
     * With reset true, the recording file is deleted and the duration zeroed; with false,
     * recording only stops and the file stays available to getRecordingFile.
     */
    public void stopRecording(boolean reset) {
        if (reset) {
            recorder.resetRecording();
        } else {
            recorder.stopAll(true);
        }
        abandonAudioFocus();
    }

    /**
     * The sourceId is stored before playback starts, so it stays set even if the recorder then
     * reports an error; this method requests no audio focus itself.
     */
    public void startPlaying(int sourceId, Uri uri) {
        this.sourceId = sourceId;
        recorder.startPlaying(App.getInstance(), uri);
    }

    public void stopPlaying() {
        sourceId = -1;
        recorder.stopAll(true);
        abandonAudioFocus();
    }

    /**
     * Changing the type during playback makes the recorder restart playback on the new stream at
     * the current position.
     */
    public void setStreamType(int streamType) {
        recorder.setStreamType(streamType);
    }

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // With a null listener, focus changes caused by other apps are not reported back to this
        // class.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
    }

    public int getMaxAmplitude() {
        return recorder.getMaxAmplitude();
    }

    public File getRecordingFile() {
        return recorder.getRecordingFile();
    }

    public long getDuration() {
        return recorder.getDuration();
    }

    public boolean isPlaying() {
        return recorder.getState() == VoiceRecorder.STATE_PLAY;
    }

    public int getSourceId() {
        return sourceId;
    }

    /**
     * True when playback is routed to the voice-call stream chosen through setStreamType.
     */
    public boolean isEarpieceStream() {
        return recorder.getStreamType() == AudioManager.STREAM_VOICE_CALL;
    }

    public int getId() {
        return id;
    }

    public void addListener(VoiceRecorder.VoiceListener listener) {
        recorder.addListener(listener);
    }

    public void removeListener(VoiceRecorder.VoiceListener listener) {
        recorder.removeListener(listener);
    }

    public static VoicePlayer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final VoicePlayer INSTANCE = new VoicePlayer();
    }
}
