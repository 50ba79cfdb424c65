/*
 * Turns a redial or rejoin request for one conference into the matching ConfManager call,
 * recreateConf or rejoinConf, using the ConfInfo given at construction.
 */
package com.zenrimex.cyvabex.conf.redial;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.manager.ConfManager;

class RedialAction {

    private ConfInfo info;

    RedialAction(ConfInfo info) {
        this.info = info;
    }

    void redial() {
        ConfManager.getInstance().recreateConf(info);
    }

    void rejoin() {
        ConfManager.getInstance().rejoinConf(info);
    }
}
