/*
 * Wraps one ConfInfo and the ConfManager singleton so the presenter can observe, attach to, leave
 * and query the conference through one object. Most methods forward a single call; syncGroupChat
 * and leave add small decisions.
 */
package com.zenrimex.cyvabex.conf.presenter;

import android.content.Context;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.realm.RealmHelper;

import io.realm.Realm;

class ConfCallHelper {

    private ConfInfo conf;

    ConfCallHelper(ConfInfo conf) {
        this.conf = conf;
    }

    void registerListener(ConfInfo.ConfInfoObserver observer) {
        conf.addObserver(observer);
    }

    void unregisterListener(ConfInfo.ConfInfoObserver observer) {
        conf.removeObserver(observer);
    }

    void connect() {
        conf.attachView();
    }

    void disconnect() {
        conf.detachView();
    }

    int getStatus() {
        return conf.getInfoState();
    }

    void dismissConfWindow() {
        ConfManager.getInstance().dismissConfWindow(conf);
    }

    void syncGroupChat() {
        // The Realm is closed by try-with-resources; a group found under the conference uid is
        // refreshed only if stale by its stored timestamp, otherwise all groups are refreshed from
        // -1. The returned streams are subscribed without handlers.
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup group = ServerGroupHelpers.findGroup(realm, conf.getUid());
            if (group != null) {
                GroupManager.updateGroupIfStale(group.getGroupId(), group.getTimestamp()).subscribe();
            } else {
                GroupManager.refreshGroupsSince(-1L).subscribe();
            }
        }
    }

    boolean isActiveState() {
        return ConfInfo.isActiveState(conf.getInfoState());
    }

    void leave(Context context) {
        // Marks the conference chat read first; a conference still connecting is removed outright,
        // and any other state goes through leaveConf.
        MessageManager.markConfAsRead(context, conf.getUid());
        if (ConfInfo.isConnecting(conf.getInfoState())) {
            ConfManager.getInstance().removeConf(conf);
        } else {
            ConfManager.getInstance().leaveConf(conf);
        }
    }

    void setSpeakerMode(int mode) {
        ConfManager.getInstance().requestMemberScreen(mode);
    }

    String getSelfId() {
        return ConfManager.getInstance().getCurrentConfUid();
    }

    /**
     * Returns ConfManager's current conference number, which ConfPresenter uses as the participant
     * lookup key.
     */
    String getSelfName() {
        return ConfManager.getInstance().getCurrentConfNumber();
    }

    boolean isSharing() {
        return conf.isScreenShareEnabled();
    }

    ConfParticipant findParticipant(String number) {
        return conf.findParticipant(number);
    }

}
