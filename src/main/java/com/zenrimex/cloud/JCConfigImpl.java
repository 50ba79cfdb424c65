/*
 * Implements call configuration by forwarding each getter and setter to the engine's call
 * database. The constructor installs a CallImpl as the inherited call field, so callers reach
 * these settings through that object. The codec setters also save the provisioning profile right
 * after applying a change, so the change persists.
 */
package com.zenrimex.cloud;

import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;

public class JCConfigImpl extends JCConfig {
    static final String TAG  = "JCConfigImpl";

    JCConfigImpl() {
        call = new CallImpl();
    }

    class CallImpl implements JCConfig.Call {
        @Override
        public boolean setVideoArs(boolean open) {
            // 0 表示自动码率，关闭时使用固定码率 500
            int ret = open ? MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(0)
                    : MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(500);
            // Reports success only when the engine returns ZOK.
            return ret == MtcConstants.ZOK;
        }

        /**
         * Reports automatic mode whenever the stored fixed bitrate is 0, which is the value
         * setVideoArs(true) writes.
         */
        @Override
        public boolean getVideoArs() {
            return MtcCallDb.Mtc_CallDbGetVideoArsFixBitrate() == 0;
        }

        /**
         * Smooth mode on maps to resolution control mode 1 and off maps to 0, and the getter
         * reports true only for 1.
         */
        @Override
        public boolean setVideoSmoothMode(boolean open) {
            int ret = open ? MtcCallDb.Mtc_CallDbSetResolutionControlMode(1)
                    : MtcCallDb.Mtc_CallDbSetResolutionControlMode(0);
            return ret == MtcConstants.ZOK;
        }

        @Override
        public boolean getVideoSmoothMode() {
            return MtcCallDb.Mtc_CallDbGetResolutionControlMode() == 1;
        }

        /**
         * The array length is the enabled-codec count and element i is the codec at priority i.
         * The count is read again on each loop pass.
         */
        @Override
        public String[] getEnableAudioCodec() {
            String[] ret = new String[MtcCallDb.Mtc_CallDbGetAudioCodecCount()];
            for (int i = 0; i < MtcCallDb.Mtc_CallDbGetAudioCodecCount(); ++i) {
                ret[i] = MtcCallDb.Mtc_CallDbGetAudioCodecByPriority((short) i);
            }
            return ret;
        }

        /**
         * Lists every codec the engine supports, enabled or not, in the engine's index order.
         */
        @Override
        public String[] getSupportAudioCodec() {
            String[] ret = new String[MtcCallDb.Mtc_CallDbGetSuptAudioCodecCount()];
            for (int i = 0; i < MtcCallDb.Mtc_CallDbGetSuptAudioCodecCount(); ++i) {
                ret[i] = MtcCallDb.Mtc_CallDbGetSuptAudioCodec(i);
            }
            return ret;
        }

        /**
         * The profile is saved even when enabling fails. The two return codes are OR-ed, so the
         * method returns true only when the combined code equals ZOK.
         */
        @Override
        public boolean setAudioCodecEnable(String codec, boolean bOpen) {
            int ret = MtcCallDb.Mtc_CallDbSetAudioCodecEnable(codec, bOpen);
            ret |= MtcProf.Mtc_ProfSaveProvision();
            return ret == MtcConstants.ZOK;
        }

        @Override
        public boolean setAudioCodecByPriority(String codec, short iPriority) {
            int ret = MtcCallDb.Mtc_CallDbSetAudioCodecByPriority(codec, iPriority);
            ret |= MtcProf.Mtc_ProfSaveProvision();
            return ret == MtcConstants.ZOK;
        }

        /**
         * Video counterparts of the audio codec methods above, with the same array sizing,
         * ordering and save-then-OR rules.
         */
        @Override
        public String[] getEnableVideoCodec() {
            String[] ret = new String[MtcCallDb.Mtc_CallDbGetVideoCodecCount()];
            for (int i = 0; i < MtcCallDb.Mtc_CallDbGetVideoCodecCount(); ++i) {
                ret[i] = MtcCallDb.Mtc_CallDbGetVideoCodecByPriority((short) i);
            }
            return ret;
        }

        @Override
        public String[] getSupportVideoCodec() {
            String[] ret = new String[MtcCallDb.Mtc_CallDbGetSuptVideoCodecCount()];
            for (int i = 0; i < MtcCallDb.Mtc_CallDbGetSuptVideoCodecCount(); ++i) {
                ret[i] = MtcCallDb.Mtc_CallDbGetSuptVideoCodec(i);
            }
            return ret;
        }

        @Override
        public boolean setVideoCodecEnable(String codec, boolean bOpen) {
            int ret = MtcCallDb.Mtc_CallDbSetVideoCodecEnable(codec, bOpen);
            ret |= MtcProf.Mtc_ProfSaveProvision();
            return ret == MtcConstants.ZOK;
        }

        @Override
        public boolean setVideoCodecByPriority(String codec, short iPriority) {
            int ret = MtcCallDb.Mtc_CallDbSetVideoCodecByPriority(codec, iPriority);
            ret |= MtcProf.Mtc_ProfSaveProvision();
            return ret == MtcConstants.ZOK;
        }
    }
}
