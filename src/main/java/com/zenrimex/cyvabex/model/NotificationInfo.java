/*
 * Wraps either a call or a conference so a notification can be built from it. The constructor
 * checks the runtime type, keeps the item and derives a CallLog from it, and every getter then
 * branches on that type. Any other object gives type 0, for which isValid is false. The remaining
 * getters treat any type other than 1 as a conference and read confInfo, which is null for type 0,
 * so callers check isValid first.
 */
package com.zenrimex.cyvabex.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.ConfStrings;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.text.PhoneNumberFormatter;
import com.zenrimex.cyvabex.utils.CallUtils;
import com.cyvabex.R;

public class NotificationInfo {
    private int type; // 0: invalid  1: call  2: conf
    private CallItem callItem;
    private ConfInfo confInfo;
    private CallLog callLog;

    public NotificationInfo(Object item) {
        if (item instanceof CallItem) {
            type = 1;
            callItem = (CallItem) item;
            callLog = toCallLog(callItem);
        } else if (item instanceof ConfInfo) {
            type = 2;
            confInfo = (ConfInfo) item;
            callLog = toCallLog(confInfo);
        } else {
            type = 0;
        }
    }

    public boolean isValid() {
        return type != 0;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public String getTitle(Context context) {
        if (type == 1) {
            // A stranger in call state 6 gets the bracketed stranger label before the name.
            if (callItem.isStranger() && callItem.getCallState() == 6) {
                return "[" + context.getString(R.string.stranger) + "] " + callItem.getDisplayName();
            } else {
                return callItem.getDisplayName();
            }
        } else {
            return confInfo.getName();
        }
    }

    public String getText(Context context) {
        if (type == 1) {
            return CallUtils.statusText(context, callItem, true);
        } else {
            return ConfStrings.getConfStatusText(context, confInfo);
        }
    }

    public boolean isMissedCall() {
        if (type == 1) {
            return callItem.getCallState() == 9;
        } else {
            return ConfInfo.isTalking(confInfo.getInfoState());
        }
    }

    public long getTimestamp() {
        if (type == 1) {
            // Converts a start time on the elapsed-realtime clock to wall-clock time, since now
            // minus elapsed realtime gives the boot instant. For example, now 1,000,000 ms,
            // elapsed 50,000 and start 40,000 give 990,000, ten seconds ago.
            return System.currentTimeMillis() - SystemClock.elapsedRealtime() + callItem.getStartTime();
        } else {
            return System.currentTimeMillis() - SystemClock.elapsedRealtime() + confInfo.getStartTime();
        }
    }

    public Intent getContentIntent (Context context) {
        if (type == 1) {
            return CallActivity.createIntent(context, callItem);
        } else {
            return ConfActivity.createIntent(context, confInfo);
        }
    }

    public boolean isCallType() {
        return type == 1;
    }
    public PendingIntent getContentPendingIntent (Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT means a pending intent for an equal intent is
        // reused with its extras replaced. FLAG_IMMUTABLE stops the receiver from changing it.
        return PendingIntent.getActivity(context, 0, getContentIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private CallLog toCallLog(CallItem callItem) {
        CallLog callLog = new CallLog();
        callLog.updateUid(callItem.getUserId());
        callLog.updateName(callItem.getDisplayName());
        callLog.setCallId(callItem.getCallId());
        return callLog;
    }

    private CallLog toCallLog(ConfInfo confInfo) {
        CallLog callLog = new CallLog();
        callLog.updateUid(confInfo.getUid());
        // Without a uid, the conference number is formatted as a phone number and used as the
        // name.
        if (TextUtils.isEmpty(confInfo.getUid())) {
            callLog.updateName(PhoneNumberFormatter.formatPhoneNumber((CharSequence) confInfo.getConfNumber()));
        } else {
            callLog.updateName(confInfo.getName());
        }
        return callLog;
    }

    @Override
    public String toString() {
        return "NotificationInfo{" +
                "type=" + type +
                ", callItem=" + callItem +
                ", confInfo=" + confInfo +
                ", callLog=" + callLog +
                '}';
    }
}
