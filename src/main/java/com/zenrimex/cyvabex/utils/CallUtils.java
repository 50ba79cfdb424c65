/*
 * Turns a call's numeric state into display text and sends diagnostic feedback for failed or
 * stalled calls. statusText and reportCallError both read a CallItem. reportCallError first picks
 * a feedback message from the call's reason code. It then checks separately whether the call has
 * stayed in state 8 too long, so one call can produce two reports.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.MtcDiagnostics;

import java.util.Locale;

public class CallUtils {

    /**
     * Maps each state to a string resource. States 0, 12 and 13, and any value not listed, give an
     * empty string. The incoming flag matters only for state 6: when set, the text is chosen by
     * whether the call is video or voice; when not set, the generic incoming text is used.
     */
    public static String statusText(Context context, CallItem call, boolean incoming) {
        String stateText;
        switch (call.getCallState()) {
            case 0:
                stateText = "";
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                stateText = context.getString(R.string.Calling);
                break;
            case 5:
                stateText = context.getString(R.string.Ringing);
                break;
            case 6:
                if (incoming) {
                    if (call.isVideoCall()) {
                        stateText = context.getString(R.string.Video_incoming);
                    } else {
                        stateText = context.getString(R.string.Voice_incoming);
                    }
                } else {
                    stateText = context.getString(R.string.Incoming);
                }
                break;
            case 7:
                stateText = context.getString(R.string.Answering);
                break;
            case 8:
                stateText = context.getString(R.string.Connecting);
                break;
            case 9:
                stateText = context.getString(R.string.Talking);
                break;
            case 10:
            case 11:
                stateText = context.getString(R.string.Call_ending);
                break;
            case 12:
            case 13:
                stateText = "";
                break;
            default:
                stateText = "";
                break;
        }
        return stateText;
    }

    /**
     * Joins brand, model and release version with no separator between them.
     */
    public static String deviceModel() {
        return Build.BRAND + Build.MODEL + Build.VERSION.RELEASE;
    }

    public static void reportCallError(CallItem callItem) {
        if (callItem == null) {
            return;
        }
        switch (callItem.getReason()) {
            case 1102: {
                String scenario = callItem.getScenario();
                // Calls reached from the two call-log scenarios are left out of the
                // "user_not_found" report.
                if (!"call_log_item".equals(scenario) && !"call_log_type".equals(scenario)) {
                    MtcDiagnostics.sendFeedback(
                            0,
                            false,
                            String.format(Locale.US, "user_not_found:%d %d %s %s<%s> %s",
                                    callItem.getReason(),
                                    callItem.getCallState(),
                                    MtcUtil.Mtc_GetLastError(),
                                    callItem.getTermedFrom(),
                                    MtcCallExt.Mtc_CallGetServerCallId(callItem.getCallId()),
                                    scenario
                            ),
                            "user_not_found"
                    );
                }
                break;
            }
            case -8:
            case -3:
            case -2:
            case -1:
            case 1200:
            case 1202:
            case 1204:
            case 1207:
            case 1212:
            case 1213:
            case 1214:
            case 1218:
            case 1220:
            case 1221:
            case 1223:
            case 1224:
            case 1225:
            case 1227:
            case 1300:
            case 1400: {
                // Talking time is counted in whole seconds through integer division. For example,
                // a start at elapsed 10,000 ms and a current time of 75,400 ms give 65,400 / 1000
                // = 65. It stays 0 when no start time was recorded.
                long talkingConsumed = 0;
                if (callItem.getTalkingStartTime() != 0) {
                    talkingConsumed = (SystemClock.elapsedRealtime() - callItem.getTalkingStartTime()) / 1000L;
                }
                MtcDiagnostics.sendFeedback(
                        0,
                        false,
                        String.format(Locale.US,
                                "call_error:%d %d %s %s<%s> poor_connection:%d talking_time:%d",
                                callItem.getReason(),
                                callItem.getCallId(),
                                MtcUtil.Mtc_GetLastError(),
                                callItem.getTermedFrom(),
                                MtcCallExt.Mtc_CallGetServerCallId(callItem.getCallId()),
                                callItem.getPoorConnectionShowCount(),
                                talkingConsumed
                        ),
                        "call_error"
                );
                break;
            }
            // Any other reason sends no reason-based report, but the connecting check below still
            // runs.
            default:
                break;
        }
        // Runs after the reason switch whatever the reason was. The current time comes from
        // elapsedRealtime, so the stored connecting timestamp has to come from the same clock for
        // the difference to mean anything.
        if (callItem.getCallState() == 8 && callItem.getConnectingTimestamp() > 0) {
            int connectingConsumed = (int) (SystemClock.elapsedRealtime() - callItem.getConnectingTimestamp());
            // Only waits longer than 3000 ms count. Connecting since 20,000 ms with a current time
            // of 24,500 ms gives 4,500 and sends a report; a current time of 23,000 ms gives
            // exactly 3,000 and sends none.
            if (connectingConsumed > 3000) {
                String profile = ProfileManager.getInstance().getCountryCode() + " "
                        + MtcCallExt.Mtc_CallMediaState(callItem.getCallId());
                MtcDiagnostics.sendFeedback(
                        0,
                        false,
                        String.format(Locale.US,
                                "call_always_connecting:%s %s<%s> %d reconnecting%d",
                                profile,
                                callItem.getTermedFrom(),
                                MtcCallExt.Mtc_CallGetServerCallId(callItem.getCallId()),
                                connectingConsumed,
                                2
                        ),
                        "call_always_connecting"
                );
            }
        }
    }
}
