/*
 * Dispatches named notifications, each carrying an integer cookie and an info string, to the app's
 * managers. notified matches the name against fixed strings and the MtcConf and MtcPush prefixes,
 * and hands info to ConfManager, PushManager2, CallManager, MessageManager, the diagnostics sender
 * or the event buses. A name it does not match goes to the Callback registered under the cookie
 * when the cookie is positive; otherwise it becomes a local broadcast whose action is the name.
 * Callbacks live in a static SparseArray keyed by cookies from a rising counter, and addSubscribe
 * and unSubscribe group those cookies per subscriber object so they can be removed together.
 */
package com.cyvabex.ui;

import android.content.Intent;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.holder.LoginSuccessEvent;
import com.zenrimex.cyvabex.holder.SizeHolder;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.push.PushManager2;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MtcNotify {

    public static final String INFO = "info";

    public interface Callback {

        void mtcNotified(String name, int cookie, String info);
    }

    /**
     * A cookie's callback stays here until removeCallback, directly or through unSubscribe,
     * removes it.
     */
    private static SparseArray<Callback> sCallbacks = new SparseArray<>();

    /**
     * append suits keys that keep rising, as these cookies do. The returned cookie is what
     * removeCallback and addSubscribe take later.
     */
    public static int addCallback(Callback callback) {

        int cookie = getAvailableCookie();
        sCallbacks.append(cookie, callback);

        return cookie;
    }

    /**
     * The long is cast to int because cookies come from an int counter. Removing a cookie that is
     * not present does nothing.
     */
    public static void removeCallback(long cookie) {

        sCallbacks.remove((int)cookie);
    }

    /**
     * Starts at 1 so every issued cookie is positive, which is what notified's cookie > 0 test
     * needs to route to a callback rather than a broadcast.
     */
    private static AtomicInteger sCookieKey = new AtomicInteger(1);


    private static int getAvailableCookie() {

        return sCookieKey.getAndIncrement();
    }

    private static Callback getCallback(int cookie) {

        return sCallbacks.get(cookie);
    }

    /**
     * Returns 0 on every path except the diagnostics request, which returns the result of
     * MtcDiagnostics.sendFeedback.
     */
    private static int notified(String name, int cookie, String info) {

        Logger.info("MtcNotify", "name=" + name + ", cookie=" + cookie + ", info=" + info);

        final App app = App.getInstance();
        // Normalised so that no handler and no Intent extra ever receives null info.
        if (info == null) { info = ""; }

        // Logout names are passed to ConfManager without returning, so they also reach the
        // callback or broadcast step at the end.
        if ("MtcCliServerDidLogoutNotification".equals(name)
                || "MtcCliServerLogoutedNotification".equals(name)) {
            ConfManager.getInstance().sendMessage(name, cookie, info);
        }

        // Any name with this prefix goes only to ConfManager and stops here.
        if (name.startsWith("MtcConf")) {
            ConfManager.getInstance().sendMessage(name, cookie, info);
            return 0;
        }

        if(name.startsWith("MtcPush")) {
            PushManager2.getInstance().dispatchPush(name, cookie, info);
            return 0;
        }
        // An incoming call first wakes the app and takes a wake lock, then reaches CallManager.
        // When it arrives before login, it is also tracked and reported.
        if ("MtcCallIncomingNotification".equals(name)) {
            UserIdUtils.wakeUp(true, 0, "MtcCallIncomingNotification");
            App.maybeReportBackground(app);
            WakeLockHelper.acquireWakeLock(app);
            CallManager.getInstance().onCallIncoming(info);

            if (!MtcDelegate.isLoggedIn()) {
                EventTracker.trackEventPairs(app, "callIncomingBeforeLogined", new String[0]);
                MtcDiagnostics.sendFeedback(0, false, "callIncomingBeforeLogined", "callIncomingBeforeLogined");
            }
            return 0;
        }

        if ("MtcCallOutgoingNotification".equals(name)) {
            CallManager.getInstance().onCallOutgoing(info);
            return 0;
        }

        if ("MtcCallAlertedNotification".equals(name)) {
            CallManager.getInstance().onCallAlert(info);
            return 0;
        }

        if ("MtcCallConnectingNotification".equals(name)) {
            CallManager.getInstance().onCallConnecting(info);
            return 0;
        }

        if ("MtcCallTalkingNotification".equals(name)) {
            CallManager.getInstance().onCallConnected(info);
            return 0;
        }

        if ("MtcCallTermedNotification".equals(name)) {
            CallManager.getInstance().onCallTerminated(info);
            return 0;
        }

        if ("MtcCallDidTermNotification".equals(name)) {
            CallManager.getInstance().onCallStatus(info);
            return 0;
        }

        if ("MtcCallNetworkStatusChangedNotification".equals(name)) {
            CallManager.getInstance().onCallMediaStatus(info);
            return 0;
        }

        if ("MtcCallInfoReceivedNotification".equals(name)) {
            CallManager.getInstance().onCallMessage(info);
            return 0;
        }

        if ("MtcCallVideoReceiveStatusChangedNotification".equals(name)) {
            CallManager.getInstance().onCallVideoStatus(info);
            return 0;
        }
        if ("MtcCallTryingNotification".equals(name)) {
            CallManager.getInstance().onCallTrying(info);
            return 0;
        }

        // Accepted and dropped, like the add/remove-video names below, so these never reach a
        // callback or a broadcast.
        if ("MtcCallVideoSendAdviceChangedNotification".equals(name)) {
            return 0;
        }

        if ("MtcCallStreamDataReceivedNotification".equals(name)) {
            CallManager.getInstance().onCallData(info);
            return 0;
        }

        if ("MtcCallStreamFileReceivedNotification".equals(name)) {
            CallManager.getInstance().onCallFile(info);
            return 0;
        }
        if ("MtcCallAddVideoRequestNotification".equals(name)) {
            return 0;
        }
        if ("MtcCallAddVideoOkNotification".equals(name)) {
            return 0;
        }
        if ("MtcCallAddVideoFaieldNotification".equals(name)) {
            return 0;
        }

        if ("MtcCallRmvVideoOkNotification".equals(name)) {
            return 0;
        }
        if ("MtcCallMissedNotification".equals(name)) {
            CallLauncher.saveCallLog(name, cookie, info);
            return 0;
        }

        if ("MtcDiagRequestReceivedNotification".equals(name)) {
            return MtcDiagnostics.sendFeedback(info);
        }


        // A successful reconnect posts SizeHolder(4) and LoginSuccessEvent, then syncs;
        // reconnecting posts SizeHolder(2).
        if ("MtcCliReconnectOkNotification".equals(name)) {
            EventBus.getDefault().post(new SizeHolder(4));

            RxBus.getInstance().post(new LoginSuccessEvent());
            App.syncAfterConnect(app);
            return 0;
        }

        if ("MtcCliReconnectingNotification".equals(name)) {
            EventBus.getDefault().post(new SizeHolder(2));
            return 0;
        }

        if ("MtcCliActiveNotification".equals(name)) {
            UserIdUtils.wakeUp(true, 0, "MtcCliActiveNotification");
            App.maybeReportBackground(app);
            WakeLockHelper.acquireWakeLock(app);
            return 0;
        }

        if ("MtcImTextDidReceiveNotification".equals(name)) {
            MessageManager.receiveTextMessage(app, info, true);
            return 0;
        }

        if ("MtcImInfoDidReceiveNotification".equals(name)) {
            MessageManager.receiveInfoMessage(app, info, true);
            return 0;
        }

        if ("MtcImMessageMarkReceivedNotification".equals(name)) {
            MessageManager.receiveDeliveredMark(app, info);
            return 0;
        }

        if ("MtcImMessageMarkReadNotification".equals(name)) {
            MessageManager.receiveReadMark(app, info);
            return 0;
        }

        if ("MtcImSystemDidReceiveNotification".equals(name)) {
            MessageManager.receiveSystemMessage(app, info);
            return 0;
        }

        if ("MtcImRefreshOkNotification".equals(name)) {
            MessageManager.handleRefreshOk(app, info);
            return 0;
        }

        if ("MtcImRefreshDidFailNotification".equals(name)) {
            MessageManager.handleRefreshFail(app, info);
            return 0;
        }

        if ("MtcBuddyStatusChangedNotification".equals(name)) {
            MessageManager.notifyBuddyStatus(info);
            return 0;
        }

        if ("MtcGroupApplyReceivedNotification".equals(name)) {
            MessageManager.receiveGroupApply(app, info);
            return 0;
        }

        if ("MtcBuddyApplyReceivedNotification".equals(name)) {
            MessageManager.receiveBuddyApply(app, info);
            return 0;
        }

        if ("MtcBuddyApplyCompletedNotification".equals(name)) {
            MessageManager.receiveBuddyApplyCompleted(app, info);
            return 0;
        }

        // Reached only by unmatched names. A positive cookie with no registered callback is
        // silently dropped.
        if(cookie > 0) {
            Callback callback = getCallback(cookie);
            if (callback != null) {
                callback.mtcNotified(name, cookie, info);
            }

        } else {
            Intent intent = new Intent(name);
            intent.putExtra(INFO, info);
            // Created on the first broadcast and reused afterwards.
            if (sBroadcastManager == null) {
                sBroadcastManager = LocalBroadcastManager.getInstance(app);
            }
            sBroadcastManager.sendBroadcast(intent);
        }

        return 0;
    }

    private static LocalBroadcastManager sBroadcastManager;

    /**
     * Maps a subscriber's identity key to every cookie it registered, so unSubscribe can remove
     * them all at once.
     */
    private static Map<String, List<Integer>> cookieMap = Maps.newHashMap();

    /**
     * Built from the class name and hashCode in hex. Two objects of one class with equal hash
     * codes therefore share a single entry.
     */
    private static String getUniqueKey(Object o) {
        return o.getClass().getName() + "@" + Integer.toHexString(o.hashCode());
    }

    /**
     * Cookies are appended without checking, so adding the same cookie twice stores it twice.
     */
    public static void addSubscribe(Object o, int cookie) {

        String key = getUniqueKey(o);
        if (cookieMap.get(key) != null) {
            cookieMap.get(key).add(cookie);

        } else {
            List<Integer> cookieList = Lists.newArrayList();
            cookieList.add(cookie);
            cookieMap.put(key, cookieList);
        }
    }

    /**
     * Removes every callback recorded for the subscriber, then drops its entry. A subscriber that
     * was never added is ignored.
     */
    public static void unSubscribe(Object o) {
        String key = getUniqueKey(o);
        if (!cookieMap.containsKey(key)) {
            return;
        }
        if (cookieMap.get(key) != null) {
            for (Integer cookie : cookieMap.get(key)) {
                removeCallback(cookie);
            }
        }
        cookieMap.remove(key);
    }
}
