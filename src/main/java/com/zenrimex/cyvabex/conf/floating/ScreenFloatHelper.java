/*
 * Ties a screen-sharing bubble to one conference, matching by id and turning sharing off through
 * ConfManager.
 */
package com.zenrimex.cyvabex.conf.floating;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.manager.ConfManager;

class ScreenFloatHelper {

    private ConfInfo confInfo;

    ScreenFloatHelper(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    /**
     * Only calls setScreenShareOn(false); nothing else about the conference changes here.
     */
    void stopScreenShare() {
        ConfManager.getInstance().setScreenShareOn(false);
    }

    boolean matchesConference(ConfInfo info) {
        // Conferences match when their getConfId values are equal under ==.
        return confInfo.getConfId() == info.getConfId();
    }
}
