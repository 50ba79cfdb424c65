/*
 * Base screen for a call or conference session, identified by an integer id passed as an intent
 * extra. Static helpers build launch intents whose target class comes from the SessionInfo.
 * Launches from a notification go through a PendingIntent. While resumed, the screen reacts to SCO
 * disconnects by relaunching a connecting session or ending it, and the volume keys stop tone
 * audio for an active session. A home-key receiver lives from onCreate to onDestroy and only logs.
 */
package com.zenrimex.cyvabex.session;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.zenrimex.cyvabex.base.BaseFullScreenActivity;
import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.ToneController;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.manager.AndroidMediaButtonManager;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.SystemUtils;

public class SessionActivity extends BaseFullScreenActivity implements AndroidMediaButtonManager.ScoCallback {

    private static final String EXTRA_INFO_ID = "extra_info_id";

    /**
     * Holds -1 when the launch intent carries no id extra.
     */
    private int infoId;

    private BroadcastReceiver homeKeyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoId = getIntent().getIntExtra(EXTRA_INFO_ID, -1);
        registerHomeKeyReceiver();
        logDebug("onCreate:" + infoId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SCO callbacks arrive only between onResume and onPause, so a session whose screen is in
        // the background is not ended from here.
        AndroidMediaButtonManager.getInstance(this).addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidMediaButtonManager.getInstance(this).removeListener(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the base teardown runs.
        unregisterHomeKeyReceiver();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int id = intent.getIntExtra(EXTRA_INFO_ID, -1);
        // A missing id (-1), a non-positive id or the same id keeps the current screen. A
        // different positive id replaces the intent and recreates the activity, so onCreate reads
        // the new id. For example, a screen showing 5 that gets 7 is rebuilt with infoId 7.
        if (id <= 0 || id == infoId) {
            logDebug("onActivityNewIntent:" + getLogTag());
        } else {
            logDebug("onActivityNewIntent:" + getLogTag() + ", newInfoId=" + id + ", oldInfoId=" + infoId);
            setIntent(intent);
            recreate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For an active session, the volume keys are consumed to stop tone audio instead of
        // changing the volume. Only CallActivity and ConfActivity subclasses look the session up;
        // for any other subclass info stays null and the key goes to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                SessionInfo info = null;
                if (this instanceof CallActivity) {
                    info = CallManager.getInstance().findCallById(infoId);
                } else if (this instanceof ConfActivity) {
                    info = ConfManager.getInstance().findConfById(infoId);
                }
                if (info != null && info.isActive()) {
                    ToneController.getInstance().stopAudioSession(this);
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScoDisconnected() {
        // The lookup searches calls first, then conferences. Sessions that are missing or not in
        // an active state are ignored.
        SessionInfo sessionInfo = SessionInfo.findById(getInfoId());
        if (sessionInfo instanceof ConfInfo) {
            ConfInfo confInfo = (ConfInfo) sessionInfo;
            if (!ConfInfo.isActiveState(confInfo.getInfoState())) {
                return;
            }
            // A conference that is still connecting is relaunched through preemptAndLaunch, and
            // any other active conference is left.
            if (ConfInfo.isConnecting(confInfo.getInfoState())) {
                GlobalManager.getInstance().preemptAndLaunch(confInfo);
            } else {
                ConfManager.getInstance().leaveConf(confInfo);
            }
        } else if (sessionInfo instanceof CallItem) {
            CallItem callItem = (CallItem) sessionInfo;
            if (!CallItem.isActive(callItem.getCallState())) {
                return;
            }
            // Call state 6 goes to preemptAndLaunch. Any other active state ends the call with
            // code 1000 and reason "self".
            if (callItem.getCallState() == 6) {
                GlobalManager.getInstance().preemptAndLaunch(callItem);
            } else {
                CallManager.getInstance().terminateCall(callItem, 1000, "self");
            }
        }
    }

    /**
     * These protected defaults (no layout, empty title, no theme, no content layout) are hooks
     * that subclasses can override.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "SessionActivity";
    }

    @Override
    protected ViewGroup getContentLayout() {
        return null;
    }

    public final int getInfoId() {
        return infoId;
    }

    public static Intent createIntent(Context context, SessionInfo info) {
        return createIntent(context, info, false);
    }

    /**
     * The target class comes from info.getActivityClass(), which may fix the session's index on
     * its first call. The notification flags start a fresh task. The other flags bring an existing
     * instance of the same class to the top, where it receives onNewIntent.
     */
    public static Intent createIntent(Context context, SessionInfo info, boolean isFromNotification) {
        Intent intent = new Intent(context, info.getActivityClass());
        int flags;
        if (isFromNotification) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK;
        } else {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP;
        }
        intent.addFlags(flags);
        intent.putExtra(EXTRA_INFO_ID, info.getId());
        return intent;
    }

    public static void start(Context context, SessionInfo info) {
        context.startActivity(createIntent(context, info));
    }

    /**
     * The intent uses the flags of the two-argument createIntent. Below API 21 it is started
     * directly. Otherwise it is sent as a PendingIntent with request code 0, immutable on API 23
     * and later, and startActivity is the fallback if the PendingIntent was cancelled.
     */
    public static void startFromNotification(Context context, SessionInfo info) {
        Intent intent = createIntent(context, info);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        if (!AndroidVersion.isApi21OrLater()) {
            context.startActivity(intent);
            return;
        }
        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            context.startActivity(intent);
        }
    }

    private void registerHomeKeyReceiver() {
        // The null check keeps the receiver from being registered twice. It logs only when
        // ACTION_CLOSE_SYSTEM_DIALOGS carries the reason "homekey".
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new BroadcastReceiver() {
                private final String reasonKey = "reason";
                private final String homeKeyValue = "homekey";

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        if (TextUtils.equals(intent.getStringExtra(reasonKey), homeKeyValue)) {
                            logDebug("home key is pressed");
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, filter);
        }
    }

    private void unregisterHomeKeyReceiver() {
        SystemUtils.unregisterReceiverSafely(this, homeKeyReceiver);
        // Resetting the field lets registerHomeKeyReceiver create a new receiver later.
        homeKeyReceiver = null;
    }
}
