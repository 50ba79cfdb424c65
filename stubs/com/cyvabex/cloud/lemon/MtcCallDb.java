package com.cyvabex.cloud.lemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the call database (media and codec settings) of the native SDK: the values set
 * are kept in the in-memory settings of MtcCloud and read back by the getters; the codec lists
 * keep their priority order.
 */
public class MtcCallDb {

    public static boolean Mtc_CallDbGetArcRudpMode() {
        String v = MtcCloud.settings.get("CallDb.ArcRudpMode");
        return v == null ? false : Boolean.parseBoolean(v);
    }

    public static boolean Mtc_CallDbGetAudioNackEnable() {
        String v = MtcCloud.settings.get("CallDb.AudioNackEnable");
        return v == null ? false : Boolean.parseBoolean(v);
    }

    public static boolean Mtc_CallDbGetAudioRed() {
        String v = MtcCloud.settings.get("CallDb.AudioRed");
        return v == null ? false : Boolean.parseBoolean(v);
    }

    public static boolean Mtc_CallDbGetResolutionControl() {
        String v = MtcCloud.settings.get("CallDb.ResolutionControl");
        return v == null ? false : Boolean.parseBoolean(v);
    }

    public static int Mtc_CallDbGetResolutionControlMode() {
        String v = MtcCloud.settings.get("CallDb.ResolutionControlMode");
        return v == null ? 0 : Integer.parseInt(v);
    }

    public static boolean Mtc_CallDbGetSdpComp() {
        String v = MtcCloud.settings.get("CallDb.SdpComp");
        return v == null ? false : Boolean.parseBoolean(v);
    }

    public static int Mtc_CallDbGetSrtpCryptoType() {
        String v = MtcCloud.settings.get("CallDb.SrtpCryptoType");
        return v == null ? 0 : Integer.parseInt(v);
    }

    public static boolean Mtc_CallDbGetSrtpEncryptRtcp() {
        String v = MtcCloud.settings.get("CallDb.SrtpEncryptRtcp");
        return v == null ? false : Boolean.parseBoolean(v);
    }

    public static int Mtc_CallDbGetVideoArsFixBitrate() {
        String v = MtcCloud.settings.get("CallDb.VideoArsFixBitrate");
        return v == null ? 0 : Integer.parseInt(v);
    }

    public static boolean Mtc_CallDbGetVideoNackEnable() {
        String v = MtcCloud.settings.get("CallDb.VideoNackEnable");
        return v == null ? false : Boolean.parseBoolean(v);
    }

    public static int Mtc_CallDbSetAnBitrateMode(int mode) {
        MtcCloud.settings.put("CallDb.AnBitrateMode", String.valueOf(mode));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetAnUsePresetVideoParams(boolean use) {
        MtcCloud.settings.put("CallDb.AnUsePresetVideoParams", String.valueOf(use));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetAnVideoRecvResolution(int width, int height) {
        MtcCloud.settings.put("CallDb.AnVideoRecvResolution", String.valueOf(width) + "," + String.valueOf(height));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetAnVideoSendResolution(int width, int height) {
        MtcCloud.settings.put("CallDb.AnVideoSendResolution", String.valueOf(width) + "," + String.valueOf(height));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetArcRudpMode(boolean enable) {
        MtcCloud.settings.put("CallDb.ArcRudpMode", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetArsEnable(boolean enable) {
        MtcCloud.settings.put("CallDb.ArsEnable", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetAudioNackEnable(boolean enable) {
        MtcCloud.settings.put("CallDb.AudioNackEnable", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetAudioRed(boolean enable) {
        MtcCloud.settings.put("CallDb.AudioRed", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetDirectConnectEnable(boolean enable) {
        MtcCloud.settings.put("CallDb.DirectConnectEnable", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetResolutionControl(boolean enable) {
        MtcCloud.settings.put("CallDb.ResolutionControl", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetResolutionControlMode(int mode) {
        MtcCloud.settings.put("CallDb.ResolutionControlMode", String.valueOf(mode));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetSdpComp(boolean enable) {
        MtcCloud.settings.put("CallDb.SdpComp", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetSmallNaluEnable(boolean enable) {
        MtcCloud.settings.put("CallDb.SmallNaluEnable", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetSrtpAuthRtp(boolean enable) {
        MtcCloud.settings.put("CallDb.SrtpAuthRtp", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetSrtpCryptoType(int type) {
        MtcCloud.settings.put("CallDb.SrtpCryptoType", String.valueOf(type));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetSrtpEncryptRtcp(boolean enable) {
        MtcCloud.settings.put("CallDb.SrtpEncryptRtcp", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetSrtpEncryptRtp(boolean enable) {
        MtcCloud.settings.put("CallDb.SrtpEncryptRtp", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetStsEnable(boolean enable) {
        MtcCloud.settings.put("CallDb.StsEnable", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetTtoRecv(boolean enable) {
        MtcCloud.settings.put("CallDb.TtoRecv", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetTtoSend(boolean enable) {
        MtcCloud.settings.put("CallDb.TtoSend", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetVadEnable(boolean enable) {
        MtcCloud.settings.put("CallDb.VadEnable", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetVadMode(short mode) {
        MtcCloud.settings.put("CallDb.VadMode", String.valueOf(mode));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetVdcRecv(boolean enable) {
        MtcCloud.settings.put("CallDb.VdcRecv", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetVdcSend(boolean enable) {
        MtcCloud.settings.put("CallDb.VdcSend", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetVideoArsFixBitrate(int bitrate) {
        MtcCloud.settings.put("CallDb.VideoArsFixBitrate", String.valueOf(bitrate));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetVideoArsParm(int max, int min, int fps, int mode) {
        MtcCloud.settings.put("CallDb.VideoArsParm", String.valueOf(max) + "," + String.valueOf(min) + "," + String.valueOf(fps) + "," + String.valueOf(mode));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetVideoMtuSize(int size) {
        MtcCloud.settings.put("CallDb.VideoMtuSize", String.valueOf(size));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetVideoNackEnable(boolean enable) {
        MtcCloud.settings.put("CallDb.VideoNackEnable", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetVideoNackRttRange(int min, int max) {
        MtcCloud.settings.put("CallDb.VideoNackRttRange", String.valueOf(min) + "," + String.valueOf(max));
        return Mtc.ZOK;
    }

    public static int Mtc_CallDbSetVoiceArsParam(int max, int min) {
        MtcCloud.settings.put("CallDb.VoiceArsParam", String.valueOf(max) + "," + String.valueOf(min));
        return Mtc.ZOK;
    }

    private static final List<String> SUPT_AUDIO = Arrays.asList("opus", "iLBC", "G729", "PCMU");
    private static final List<String> SUPT_VIDEO = Arrays.asList("H264", "H265", "VP8");
    private static final List<String> audio = new ArrayList<>(SUPT_AUDIO);
    private static final List<String> video = new ArrayList<>(Arrays.asList("H264", "VP8"));

    public static String Mtc_CallDbGetAudioCodecByPriority(short p) {
        return p < audio.size() ? audio.get(p) : "";
    }

    public static int Mtc_CallDbGetAudioCodecCount() {
        return audio.size();
    }

    public static String Mtc_CallDbGetSuptAudioCodec(int i) {
        return i < SUPT_AUDIO.size() ? SUPT_AUDIO.get(i) : "";
    }

    public static int Mtc_CallDbGetSuptAudioCodecCount() {
        return SUPT_AUDIO.size();
    }

    public static String Mtc_CallDbGetSuptVideoCodec(int i) {
        return i < SUPT_VIDEO.size() ? SUPT_VIDEO.get(i) : "";
    }

    public static int Mtc_CallDbGetSuptVideoCodecCount() {
        return SUPT_VIDEO.size();
    }

    public static String Mtc_CallDbGetVideoCodecByPriority(short p) {
        return p < video.size() ? video.get(p) : "";
    }

    public static int Mtc_CallDbGetVideoCodecCount() {
        return video.size();
    }

    public static int Mtc_CallDbSetAudioCodecByPriority(String codec, short p) {
        return place(audio, SUPT_AUDIO, codec, p);
    }

    public static int Mtc_CallDbSetAudioCodecEnable(String codec, boolean enable) {
        return enable ? place(audio, SUPT_AUDIO, codec, audio.contains(codec) ? audio.indexOf(codec) : audio.size())
                : (audio.remove(codec) ? Mtc.ZOK : Mtc.ZFAILED);
    }

    public static int Mtc_CallDbSetVideoCodecByPriority(String codec, short p) {
        return place(video, SUPT_VIDEO, codec, p);
    }

    public static int Mtc_CallDbSetVideoCodecEnable(String codec, boolean enable) {
        return enable ? place(video, SUPT_VIDEO, codec, video.contains(codec) ? video.indexOf(codec) : video.size())
                : (video.remove(codec) ? Mtc.ZOK : Mtc.ZFAILED);
    }

    /** Moves or adds a supported codec to the given priority (0 first); enabled codecs keep their order. */
    private static int place(List<String> list, List<String> supported, String codec, int p) {
        if (!supported.contains(codec)) {
            return Mtc.ZFAILED;
        }
        list.remove(codec);
        list.add(Math.max(0, Math.min(p, list.size())), codec);
        return Mtc.ZOK;
    }

}
