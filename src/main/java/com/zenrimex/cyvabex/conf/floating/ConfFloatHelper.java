/*
 * Binds a floating bubble to one ConfInfo. It reads the conference's state and start time,
 * registers observers, reopens ConfActivity on request, and asks ConfManager to dismiss this
 * conference's window.
 */
package com.zenrimex.cyvabex.conf.floating;

import android.content.Context;

import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.manager.ConfManager;

class ConfFloatHelper {

    private ConfInfo confInfo;

    ConfFloatHelper(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    void attachListener(ConfInfo.ConfInfoObserver observer) {
        confInfo.addObserver(observer);
    }

    void detachListener(ConfInfo.ConfInfoObserver listener) {
        confInfo.removeObserver(listener);
    }

    int getState() {
        return confInfo.getInfoState();
    }

    long getStartTime() {
        return confInfo.getStartTime();
    }

    void openConference(Context context) {
        ConfActivity.start(context, confInfo);
    }

    void dismissConfWindow() {
        ConfManager.getInstance().dismissConfWindow(confInfo);
    }

    boolean matchesConference(ConfInfo info) {
        // Two conferences match when their getConfId values compare equal with ==.
        return confInfo.getConfId() == info.getConfId();
    }
}
