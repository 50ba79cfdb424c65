package com.zenrimex.cyvabex.model;

import java.util.Map;

public class CallSession {
    private static Map<Integer, CallSession> sessions = com.google.common.collect.Maps.newHashMap();

    private int state;
    private int sessionId;
    private boolean ended;

    public CallSession(final int sessionId, final int state) {

        this.sessionId = sessionId;
        this.state = state;
    }

    public static CallSession getSession(final int sessionId) {
        // An unknown id yields a new state-0 session that is stored, so later lookups return the
        // same one.
        CallSession session = sessions.get(sessionId);
        if (session == null) {
            session = new CallSession(sessionId, 0);
            sessions.put(sessionId, session);
        }
        return session;
    }

    public static void removeSession(final int sessionId) {
        sessions.remove(sessionId);
    }

    public boolean isEnded() {
        return ended;
    }
}
