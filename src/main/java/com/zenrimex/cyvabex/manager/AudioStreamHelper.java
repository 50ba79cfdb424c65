/*
 * Singleton front for the ZmfAudio audio layer. Creating the single instance initializes ZmfAudio
 * with the application object. Every public method then passes its arguments unchanged to the
 * matching ZmfAudio input or output call and returns that call's int result as it is.
 */
package com.zenrimex.cyvabex.manager;

import com.zenrimex.cyvabex.App;
import com.cyvabex.cloud.zmf.ZmfAudio;

public class AudioStreamHelper {

    /**
     * This runs only once, when InstanceHolder is first loaded, so ZmfAudio is initialized before
     * getInstance can reach any forwarding method.
     */
    private AudioStreamHelper() {
        ZmfAudio.initialize(App.getInstance());
    }

    public int getOutputStreamType(String dev) {
        return ZmfAudio.outputGetStreamType(dev);
    }

    public int startInput(String dev, int sampleRate, int channels, int bytesPerSample,
                          int millisPerFrame) {
        return ZmfAudio.inputStart(dev, sampleRate, channels, bytesPerSample, millisPerFrame);
    }

    public int startOutput(String dev, int sampleRate, int channels) {
        return ZmfAudio.outputStart(dev, sampleRate, channels);
    }

    public int stopAllInputs() {
        return ZmfAudio.inputStopAll();
    }

    public int stopAllOutputs() {
        return ZmfAudio.outputStopAll();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Singleton
    ///////////////////////////////////////////////////////////////////////////

    private static class InstanceHolder {
        private static final AudioStreamHelper INSTANCE = new AudioStreamHelper();
    }

    public static AudioStreamHelper getInstance() {
        return AudioStreamHelper.InstanceHolder.INSTANCE;
    }
}
