package com.zenrimex.cyvabex.conf;

import android.content.Context;
import android.text.TextUtils;

/**
 * The tones of a call carried by a conference (a phone-number call, an outgoing conference):
 * ringback while it rings out, and the tones at its end, played through ToneController. One
 * session rings at a time; it is named by the caller's session id.
 */
public class ConfManager {

    private static class InstanceHolder {
        private static final ConfManager INSTANCE = new ConfManager();
    }

    public static ConfManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** The session whose ringback plays, or null. */
    private String ringingSession;

    private ConfManager() {
    }

    /**
     * Plays ringback for the session until updateRing or stopRing.
     */
    public void startRing(Context context, String sessionId, Object extra) {
        ringingSession = sessionId;
        ToneController.getInstance().playRingback();
    }

    /**
     * Ends the session's ringback; a connected call gets the connect tone.
     */
    public void updateRing(Context context, String sessionId, boolean connected, Object extra) {
        if (ringingSession == null || !TextUtils.equals(ringingSession, sessionId)) {
            return;
        }
        ringingSession = null;
        ToneController.getInstance().stopTone();
        if (connected) {
            ToneController.getInstance().playConnectTone();
        }
    }

    /**
     * Stops whatever tone plays.
     */
    public void stopRing() {
        ringingSession = null;
        ToneController.getInstance().stopAllTones();
    }

    /**
     * The call ended: the busy tone plays until stopRing.
     */
    public void playEndTone(Context context) {
        ToneController.getInstance().playBusyTone();
    }

    public void playHangUpTone(Context context) {
        ToneController.getInstance().playBusyTone();
    }

    /**
     * The call failed: the error sound.
     */
    public void playFailTone(Context context) {
        ToneController.getInstance().playTermError();
    }

    /**
     * Ringback of an outgoing conference call.
     */
    public void ringOutgoing(Context context, int participantCount, Object extra) {
        ToneController.getInstance().playRingback();
    }

    public void ringOutgoingStop(Context context, int participantCount, boolean force, Object extra) {
        ToneController.getInstance().stopTone();
    }
}
