package com.zenrimex.cyvabex.manager;

import android.content.Context;
import android.media.AudioManager;

import com.zenrimex.cyvabex.App;

import java.util.HashSet;
import java.util.Set;

/**
 * Device state shared by the call, camera and screen-capture code: the display rotation index
 * (0 = 0°, 1 = 90°, 2 = 180°, 3 = 270°, -1 unknown) and the capture sessions that use it.
 */
public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private int rotation = -1;
    private final Set<Integer> references = new HashSet<>();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public synchronized void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The last rotation index set, or 0 when unknown.
     */
    public synchronized int getRotation() {
        return rotation < 0 ? 0 : rotation;
    }

    public boolean isAudioMuted() {
        AudioManager audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isMicrophoneMute();
    }

    public synchronized void addReference(int id) {
        references.add(id);
    }

    public synchronized void removeReference(int id) {
        references.remove(id);
    }
}
