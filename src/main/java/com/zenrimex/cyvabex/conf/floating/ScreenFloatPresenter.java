/*
 * Sits between ConfScreenFloatWindow and ScreenFloatHelper. The window binds itself on show and
 * unbinds on dismiss, and taps and conference matching pass straight through to the helper.
 */
package com.zenrimex.cyvabex.conf.floating;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

class ScreenFloatPresenter {

    private ScreenFloatHelper helper;
    private ScreenFloatView view;

    ScreenFloatPresenter(ConfInfo info) {
        helper = new ScreenFloatHelper(info);
    }

    void bindView(ScreenFloatView view) {
        this.view = view;
    }

    void unbindView() {
        view = null;
    }

    void stopScreenShare() {
        helper.stopScreenShare();
    }

    boolean matchesConference(ConfInfo info) {
        return helper.matchesConference(info);
    }
}
