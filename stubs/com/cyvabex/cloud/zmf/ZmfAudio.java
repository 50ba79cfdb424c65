package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the audio devices of the native media engine: it keeps which inputs and outputs
 * are started; no sound is captured or played.
 */
public class ZmfAudio {

    private static final Set<String> inputs = new HashSet<>();
    private static final Set<String> outputs = new HashSet<>();

    public static void initialize(Context context) {
    }

    public static synchronized int inputStart(String dev, int sampleRate, int channels, int bytesPerSample,
                                              int millisPerFrame) {
        return inputs.add(dev == null ? "" : dev) ? 0 : -1;
    }

    public static synchronized int inputStopAll() {
        inputs.clear();
        return 0;
    }

    public static synchronized int outputStart(String dev, int sampleRate, int channels) {
        return outputs.add(dev == null ? "" : dev) ? 0 : -1;
    }

    public static synchronized int outputStopAll() {
        outputs.clear();
        return 0;
    }

    public static int outputGetStreamType(String dev) {
        return AudioManager.STREAM_VOICE_CALL;
    }
}
