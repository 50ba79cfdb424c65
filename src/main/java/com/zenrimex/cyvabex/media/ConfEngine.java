package com.zenrimex.cyvabex.media;

import android.content.Context;
import android.media.AudioManager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.manager.AudioStreamHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The media side of conference calls: ids for the screens that hold the media settings, and
 * releasing the audio devices once a call has left its conference.
 */
public class ConfEngine {

    private static class InstanceHolder {
        private static final ConfEngine INSTANCE = new ConfEngine();
    }

    public static ConfEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final AtomicInteger nextId = new AtomicInteger(1);

    private ConfEngine() {
    }

    /**
     * A new id, different from every id handed out before in this process.
     */
    public int generateId() {
        return nextId.getAndIncrement();
    }

    /**
     * Volume the call sound plays at now.
     */
    public int getCurrentVolume() {
        AudioManager audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Stops the audio input and output the call used.
     */
    public void stop() {
        AudioStreamHelper.getInstance().stopAllInputs();
        AudioStreamHelper.getInstance().stopAllOutputs();
    }
}
