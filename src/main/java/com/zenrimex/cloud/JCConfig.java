package com.zenrimex.cloud;

/**
 * SDK configuration; call holds the call media settings.
 */
public abstract class JCConfig {

    public Call call;

    /** Call media settings: video bitrate control, smooth mode and the codec lists. */
    public interface Call {

        boolean setVideoArs(boolean open);

        boolean getVideoArs();

        boolean setVideoSmoothMode(boolean open);

        boolean getVideoSmoothMode();

        String[] getEnableAudioCodec();

        String[] getSupportAudioCodec();

        boolean setAudioCodecEnable(String codec, boolean open);

        boolean setAudioCodecByPriority(String codec, short priority);

        String[] getEnableVideoCodec();

        String[] getSupportVideoCodec();

        boolean setVideoCodecEnable(String codec, boolean open);

        boolean setVideoCodecByPriority(String codec, short priority);
    }
}
