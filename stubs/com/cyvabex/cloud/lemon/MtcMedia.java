package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the local media helpers of the native SDK. No camera or microphone is driven, so
 * recording a video file and the audio loop are refused.
 */
public class MtcMedia {

    public static String Mtc_GetMelonVersion() {
        return "stand-in";
    }

    public static String Mtc_GetMmeVersion() {
        return "stand-in";
    }

    public static int Mtc_MediaFileRecordVideo(String path, String captureId, int width, int height, String opt) {
        return MtcCloud.refuse("Mtc_MediaFileRecordVideo");
    }

    public static int Mtc_MediaFileStopRecord(String captureId) {
        return Mtc.ZFAILED;
    }

    public static int Mtc_MediaLoopAudioStart() {
        MtcCloud.refuse("Mtc_MediaLoopAudioStart");
        return Mtc.INVALIDID;
    }

    public static int Mtc_MediaLoopAudioStop(int loopId) {
        return Mtc.ZFAILED;
    }

    public static int Mtc_MediaSetMicMute(boolean mute) {
        MtcCloud.settings.put("MediaMicMute", String.valueOf(mute));
        return Mtc.ZOK;
    }
}
