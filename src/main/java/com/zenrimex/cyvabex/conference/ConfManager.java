package com.zenrimex.cyvabex.conference;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfQuery;
import com.zenrimex.cyvabex.db.ServerMember;

import java.util.List;

/**
 * The meetings of the meeting pages (new, join, scheduled start): starting and joining go to the
 * app's conference manager, with the microphone of the local member set as the page chose.
 */
public class ConfManager {

    private static final String TAG = "ConfManager";

    private ConfManager() {
    }

    public static ConfManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Starts a meeting. confId is the group the meeting belongs to and members its members, or null
     * for a meeting of one's own; password, when not empty, is asked of those who join. A large
     * capacity is only for those whose plan has it.
     */
    public void startConf(boolean video, String confId, String confName, List<ServerMember> members,
                          boolean largeCapacityPlan, String password, boolean micOn) {
        com.zenrimex.cyvabex.manager.ConfManager manager = com.zenrimex.cyvabex.manager.ConfManager.getInstance();
        manager.createConf(video, confId, confName, members, largeCapacityPlan, password);
        applyMic(micOn);
    }

    /**
     * Joins the meeting the query names (its number); video as the query says.
     */
    public void joinConf(ConfQuery query, boolean micOn) {
        com.zenrimex.cyvabex.manager.ConfManager.getInstance().joinConf(query);
        applyMic(micOn);
    }

    public boolean isInConf(boolean needLog) {
        return com.zenrimex.cyvabex.manager.ConfManager.getInstance().isInCyvaBexConfCall(needLog, TAG);
    }

    /**
     * The meeting in progress, or null.
     */
    public ConfInfo getConfInfo() {
        return getCurrentConf();
    }

    public ConfInfo getCurrentConf() {
        return com.zenrimex.cyvabex.manager.ConfManager.getInstance().getCurrentConf();
    }

    private void applyMic(boolean micOn) {
        if (getCurrentConf() != null) {
            com.zenrimex.cyvabex.manager.ConfManager.getInstance().setSelfMute(!micOn);
        }
    }

    private static class InstanceHolder {
        private static final ConfManager INSTANCE = new ConfManager();
    }
}
