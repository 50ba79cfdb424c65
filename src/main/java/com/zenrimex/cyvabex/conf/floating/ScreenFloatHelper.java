package com.zenrimex.cyvabex.conf.floating;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.manager.ConfManager;

class ScreenFloatHelper {

    private ConfInfo confInfo;

    ScreenFloatHelper(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    /**
     * Only calls setSdkMicOn(false); nothing else about the conference changes here.
     */
    void stopScreenShare() {
        ConfManager.getInstance().setSdkMicOn(false);
    }

    boolean matchesConference(ConfInfo info) {
        return confInfo.getConfId() == info.getConfId();
    }
}
