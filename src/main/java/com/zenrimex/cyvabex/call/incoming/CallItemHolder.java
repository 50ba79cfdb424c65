/*
 * Holds the current call item, answers queries about it with null-safe defaults, and hands it to
 * GlobalManager to launch.
 */
package com.zenrimex.cyvabex.call.incoming;

import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.manager.GlobalManager;

class CallItemHolder {

    private CallItem item;

    void setItem(CallItem item) {
        this.item = item;
    }

    boolean hasItem() {
        return this.item != null;
    }

    boolean isVideoCall() {
        return this.item != null && this.item.isVideoCall();
    }

    CallItem getItem() {
        return this.item;
    }

    int getCallId() {
        // -1 stands for no item.
        return this.item != null ? this.item.getId() : -1;
    }

    void preemptAndLaunch() {
        // Passes the item as it is, including null when none was loaded.
        GlobalManager.getInstance().preemptAndLaunch(item);
    }

    void stopCameraAndLaunch() {
        // Without an item nothing happens, so the camera is not stopped and nothing is launched.
        if (this.item != null) {
            this.item.stopLocalCamera();
            preemptAndLaunch();
        }
    }
}
