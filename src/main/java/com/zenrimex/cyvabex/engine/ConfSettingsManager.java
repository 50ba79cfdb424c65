package com.zenrimex.cyvabex.engine;

import android.content.Context;

import com.cyvabex.cloud.lemon.MtcConf2;
import com.zenrimex.conference.ConfEventInfo;
import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.manager.ConfManager;

/**
 * The meeting settings of the signed-in account that the engine applies while in a meeting:
 * noise reduction of the sound received.
 */
public class ConfSettingsManager {

    private static final String KEY_DENOISE = "conf_settings_denoise";

    private static ConfSettingsManager instance;

    private ConfSettingsManager() {
    }

    public static synchronized ConfSettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfSettingsManager();
        }
        return instance;
    }

    /**
     * On unless the user turned it off.
     */
    public boolean isDenoiseEnabled() {
        return AccountSession.getBoolean(KEY_DENOISE, true);
    }

    /**
     * Stores the choice and applies it to the meeting in progress.
     */
    public void setDenoiseEnabled(boolean enabled) {
        AccountSession.putBoolean(KEY_DENOISE, enabled);
        ConfEventInfo info = ConfManager.getInstance().getSdk().getChannel();
        if (info != null) {
            MtcConf2.Mtc_Conf2DspSetRxAnr(info.getConfId(), enabled, (short) 3);
        }
    }
}
