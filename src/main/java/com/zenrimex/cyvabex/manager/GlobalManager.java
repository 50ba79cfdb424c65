/*
 * App-wide singleton that hands out sequential ids, runs incoming conferences and calls one at a
 * time from a queue, and ends the current call or conference before answering another.
 * enqueueSession launches a session only when it heads the queue. dequeueSession removes it and,
 * if it was the head, launches the next one three seconds later through SessionLaunchTask. Session
 * activities register here so the newest call or conference screen variant can be reported.
 */
package com.zenrimex.cyvabex.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zenrimex.cyvabex.MinCallActivity;
import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.CallActivityA;
import com.zenrimex.cyvabex.call.CallActivityB;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.ConfActivityA;
import com.zenrimex.cyvabex.conf.ConfActivityB;
import com.zenrimex.cyvabex.conf.ToneController;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.session.SessionActivity;
import com.zenrimex.cyvabex.session.SessionInfo;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.WakeLockHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalManager {

    /**
     * Ids start at 1 and increase by one per nextId call, atomically across threads.
     */
    private AtomicInteger idGenerator = new AtomicInteger(1);

    private List<SessionInfo> pendingSessions = new CopyOnWriteArrayList<>();

    private List<SessionActivity> sessionActivities = new CopyOnWriteArrayList<>();

    private GlobalManager() {}

    public int nextId() {
        return idGenerator.getAndIncrement();
    }

    /**
     * A live conference, a call in progress or a visible MinCallActivity each count as active.
     */
    public boolean hasActiveSession() {
        return ConfManager.getInstance().hasConfCall() || CallManager.getInstance().isInCall()
                || MinCallActivity.isVisible();
    }

    public void dismissIfIdle() {
        if (hasActiveSession()) {
            return;
        }
        WakeLockHelper.releaseWakeLock();
    }

    void enqueueSession(Context context, SessionInfo session) {
        // A session already queued (by equals) is ignored. Only a session added to an empty queue
        // is launched now; later ones wait until the heads before them are dequeued.
        if (pendingSessions.contains(session)) {
            return;
        }
        if (pendingSessions.add(session) && (pendingSessions.size() - 1) == 0) {
            launchSession(context, session);
        }
    }

    void dequeueSession(Context context, SessionInfo session) {
        // Only removing the head schedules the next launch, after 3000 ms. For example, with [A,
        // B, C], removing B launches nothing, while removing A launches B three seconds later;
        // removing the last session leaves the queue empty.
        int index = pendingSessions.indexOf(session);
        if (index == -1) {
            return;
        }
        pendingSessions.remove(session);
        if ((index == 0) && pendingSessions.size() > 0) {
            Handler handler = MtcDelegate.handler;
            handler.postDelayed(new SessionLaunchTask(context, pendingSessions.get(0)), 3000);
        }
    }

    /**
     * A conference no longer connecting, or a call no longer ringing, is dequeued at once, which
     * schedules the next session. Any other session type is neither launched nor dequeued.
     */
    private void launchSession(Context context, SessionInfo session) {
        if (session instanceof ConfInfo) {
            ConfInfo confInfo = (ConfInfo) session;
            if (ConfInfo.isConnecting(confInfo.getInfoState())) {
                ConfActivity.start(context, confInfo);
                Logger.info("GlobalManager", "launch ConfActivity:" + session.toDebugString());
                ToneController.getInstance().startAudioSession(context);
            } else {
                dequeueSession(context, session);
            }
        } else if (session instanceof CallItem) {
            CallItem callItem = (CallItem) session;
            if (CallItem.isRinging(callItem.getCallState())) {
                CallActivity.launch(context, callItem);
                callItem.scheduleIncomingNotify();
                Logger.info("GlobalManager", "handle incoming call session, launch view:" + session.toDebugString());
                ToneController.getInstance().startAudioSession(context);
            } else {
                Logger.info("GlobalManager", "handle incoming call session, but the call is ended:" + session.toDebugString());
                dequeueSession(context, session);
            }
        }
    }

    /**
     * A live conference is left; otherwise a live call other than this session is terminated. The
     * answer then waits 800 ms, or runs at once when nothing was ended. Only CallItem and ConfInfo
     * sessions are answered; any other type still ends the current session but is not answered.
     */
    public void preemptAndLaunch(SessionInfo session) {
        boolean live = ConfManager.getInstance().hasConfCall();
        long delay = 0;
        if (live) {
            ConfInfo confInfo = ConfManager.getInstance().getCurrentConf();
            ConfManager.getInstance().leaveConf(confInfo);
            delay = 800;
        } else {
            // The call being answered is not one to end.
            live = CallManager.getInstance().isInCall() && CallManager.getInstance().getCurrentCall() != session;
            if (live) {
                CallItem callItem = CallManager.getInstance().getCurrentCall();
                CallManager.getInstance().terminateCall(callItem, 1000, "self");
                delay = 800;
            }
        }
        if (session instanceof CallItem) {
            Handler handler = MtcDelegate.handler;
            handler.postDelayed(() -> resumeCall(session), delay);
        } else if (session instanceof ConfInfo) {
            Handler handler = MtcDelegate.handler;
            handler.postDelayed(() -> resumeConf(session), delay);
        }
    }

    private static void resumeCall(SessionInfo session) {
        CallManager.getInstance().answer((CallItem) session);
    }

    private static void resumeConf(SessionInfo session) {
        ConfInfo confInfo = (ConfInfo) session;
        ConfManager.getInstance().answerConf(confInfo);
        // Answering also marks the conference's message read, keyed by its uid and message id.
        MessageStorage.markAsRead(confInfo.getUid(), confInfo.getMsgId());
    }

    /**
     * Only SessionActivity instances are kept, in registration order; add has no duplicate check,
     * and unregister removes the first matching entry.
     */
    public void registerActivity(Activity activity) {
        if (activity instanceof SessionActivity) {
            sessionActivities.add((SessionActivity) activity);
        }
    }

    public void unregisterActivity(Activity activity) {
        if (activity instanceof SessionActivity) {
            sessionActivities.remove(activity);
        }
    }

    /**
     * Scans from the most recently registered activity, returning 0 for the A variant, 1 for the B
     * variant and 0 when no call activity is registered. For example, [CallActivityB,
     * ConfActivityA] yields 1, since the conference screen is skipped.
     */
    public int getCallActivityType() {
        for (int i = sessionActivities.size() - 1; i >= 0; i--) {
            SessionActivity activity = sessionActivities.get(i);
            if (activity instanceof CallActivityA) {
                return 0;
            } else if (activity instanceof CallActivityB) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Same scan for conference screens; call screens are skipped and the default is 0.
     */
    public int getConfActivityType() {
        for (int i = sessionActivities.size() - 1; i >= 0; i--) {
            SessionActivity activity = sessionActivities.get(i);
            if (activity instanceof ConfActivityA) {
                return 0;
            } else if (activity instanceof ConfActivityB) {
                return 1;
            }
        }
        return 0;
    }

    public static GlobalManager getInstance() {
        return GlobalManagerHolder.instance;
    }

    private static class GlobalManagerHolder {
        private static final GlobalManager instance = new GlobalManager();
    }

    public static class SessionLaunchTask implements Runnable {

        /**
         * The delayed task holds the context weakly. If the context has been collected when the
         * task runs, nothing launches and the session stays at the queue head.
         */
        private WeakReference<Context> contextRef;
        private SessionInfo session;

        public SessionLaunchTask(Context context, SessionInfo session) {
            this.contextRef = new WeakReference<>(context);
            this.session = session;
        }

        @Override
        public void run() {
            Context context = contextRef != null ? contextRef.get() : null;
            if (context != null) {
                GlobalManager.getInstance().launchSession(context, session);
            }
        }
    }
}
