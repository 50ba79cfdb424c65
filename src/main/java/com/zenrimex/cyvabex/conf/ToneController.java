/*
 * Process-wide singleton that plays call tones through one ToneGenerator, an error sound through
 * RawSoundPlayer and a ringtone through RingtonePlayer, each kept in its own field. Starting a new
 * call tone releases the previous generator first. The two stop methods for call tones leave the
 * ringtone and the error sound alone.
 */
package com.zenrimex.cyvabex.conf;

import android.content.Context;
import android.media.ToneGenerator;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.manager.AudioStreamHelper;
import com.cyvabex.R;
import com.cyvabex.ui.RawSoundPlayer;
import com.cyvabex.ui.RingtonePlayer;

public class ToneController {

    private ToneController() {
    }

    /**
     * ToneGenerator volume runs from 0 to 100, so this is full volume.
     */
    private final int volume = 100;

    private ToneGenerator toneGenerator;
    /**
     * -1 means no tone; startTone uses this value to skip a request for the tone that is already
     * playing.
     */
    private int currentTone = -1;

    private RawSoundPlayer errorPlayer;

    private RingtonePlayer audioPlayer;

    public void startAudioSession(Context context) {
        if (audioPlayer == null) {
            audioPlayer = new RingtonePlayer();
        }
        // A ringtone that is already playing is not restarted.
        if (!audioPlayer.isPlaying()) {
            audioPlayer.startRinging(context);
        }
    }

    public void stopAudioSession(Context context) {
        if (audioPlayer != null) {
            audioPlayer.stopRinging(context);
            // The field is set to null so the next start creates a new player.
            audioPlayer = null;
        }
    }

    public void playTermError() {
        if (errorPlayer == null) {
            errorPlayer = new RawSoundPlayer();
        } else {
            errorPlayer.stop();
        }
        errorPlayer.play(App.getInstance(), R.raw.term_error, 1, 0, null);
    }

    public void stopErrorTone() {
        if (errorPlayer != null) {
            errorPlayer.release();
            errorPlayer = null;
        }
    }

    public void playRingback() {
        startTone(getStreamType(), 23);
    }

    public void stopTone() {
        // Releases only the ToneGenerator, just like stopAllTones.
        releaseTone();
    }

    public void playDialTone() {
        startTone(getStreamType(), 20);
    }

    public void playBusyTone() {
        startTone(getStreamType(), 32);
    }

    public void playConnectTone() {
        startTone(getStreamType(), 43);
    }

    public void stopAllTones() {
        releaseTone();
    }

    private void startTone(int stream, int tone) {
        // Asking again for the current tone does nothing. Otherwise the old generator is released
        // and a new one is built, and any exception from building or starting it is printed and
        // swallowed.
        if (currentTone == tone) {
            return;
        }
        releaseTone();
        currentTone = tone;
        try {
            toneGenerator = new ToneGenerator(stream, volume);
            toneGenerator.startTone(tone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseTone() {
        // Clearing currentTone lets the same tone be started again after a stop.
        currentTone = -1;
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    private int getStreamType() {
        // The stream type is resolved through AudioStreamHelper for "STREAM_VOICE_CALL" on every
        // start.
        return AudioStreamHelper.getInstance().getOutputStreamType(getStreamName());
    }

    public static ToneController getInstance() {
        return Holder.INSTANCE;
    }

    private String getStreamName() {
        return "STREAM_VOICE_CALL";
    }

    private static class Holder {
        /**
         * The holder class is initialized on the first getInstance call, and class initialization
         * makes the creation thread-safe.
         */
        private final static ToneController INSTANCE = new ToneController();
    }
}
