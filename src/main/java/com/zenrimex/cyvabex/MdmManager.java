package com.zenrimex.cyvabex;

import android.content.Context;
import android.media.AudioManager;

/**
 * The state of the device's audio (mode, speaker, Bluetooth SCO, music volume), written to the
 * call log when the call's audio starts.
 */
final class MdmManager {

    private MdmManager() {
    }

    static String getMdmStat() {
        AudioManager audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return "audio:none";
        }
        return "audio mode:" + audioManager.getMode()
                + " speaker:" + audioManager.isSpeakerphoneOn()
                + " sco:" + audioManager.isBluetoothScoOn()
                + " volume:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
