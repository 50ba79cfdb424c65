/*
 * Sends diagnostic feedback archives through MtcAcv. With a nonzero processor handle the feedback
 * is committed at once; with zero, memos and tags build up in static fields, and a main-looper
 * Handler sends them together 3 seconds after the last request and then clears them. The commit
 * builds a JSON object with the archive name, device id, memo and log directory and passes it to
 * Mtc_AcvCommitJ.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcAcv;
import com.cyvabex.cloud.lemon.MtcDiagConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MtcDiagnostics implements MtcDiagConstants {
    /**
     * Memos waiting for the delayed batch send; cleared after each send.
     */
    private static String memos;
    /**
     * Tags waiting for the delayed batch send, joined with "__".
     */
    private static String tags;
    private static Handler handler;

    static String getMemo() {
        return memos;
    }

    /**
     * Returns its argument so callers can set and use the value in one expression.
     */
    static String setMemo(String memo) {
        memos = memo;
        return memo;
    }

    /**
     * Send feedback. Without a processor the memos and tags are collected
     * and sent together after a short delay.
     *
     * @param hPs desired processor
     * @param bManual for manual send
     * @param pMemo the memo
     * @param pTag tag
     */
    public static int sendFeedback(int hPs, boolean bManual, String pMemo, String pTag) {
        if (hPs != 0) {
            return sendFeedbackWithArchive(App.getInstance(), hPs, bManual, pMemo, pTag);
        }

        // The Handler is created on first use and bound to the main looper, so the batch send runs
        // on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {

                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        sendFeedbackWithArchive(App.getInstance(), 0, false, getMemo(), tags);
                        setMemo(null);
                        tags = null;
                    }
                }
            };
        }

        if (memos != null) {
            // Memos are joined with no separator: "a" then "b" gives "ab".
            memos += pMemo;
        } else {
            memos = pMemo;
        }
        // Empty tags are skipped; tags "x" then "y" give "x__y".
        if (!TextUtils.isEmpty(pTag)) {
            if (tags != null) {
                tags += "__" + pTag;
            } else {
                tags = pTag;
            }
        }
        // Removing the pending message restarts the 3-second wait, so repeated calls keep putting
        // off a single combined send.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 3 * DateUtils.SECOND_IN_MILLIS);
        // The OK code is returned at once, before anything has been sent.
        return UserIdUtils.getOkCode();
    }

    private static int sendFeedbackWithArchive(Context context, int hProc, boolean bManual, String pMemo, String pTag) {
        String archive = buildArchiveName(context, bManual, pTag, ".tgz");
        String logDir = MtcDelegate.getLogDir(context);
        return commitFeedback(hProc, pMemo, archive, logDir);
    }

    private static int commitFeedback(int proc, String memo, String archive, String logDir) {
        final String TAG = "MtcDiag";

        // Fails early with the failed code if MtcDelegate is not initialized.
        if (!MtcDelegate.isInitialized()) {
            Logger.error(TAG, "feedback fail, MtcDelegate is not ready");
            return UserIdUtils.getFailedCode();
        }

        JSONObject js = new JSONObject();
        try {
            js.put("ArchiveName", archive);
            js.put("DeviceId", MtcDelegate.getDeviceId(App.getInstance()));
            js.put("Memo", memo);
            JSONArray paths = new JSONArray();
            paths.put(logDir);
            js.put("Paths", paths);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "feedback fail", e);
            return UserIdUtils.getFailedCode();
        }
        // A non-ZOK commit result is logged; the method returns Mtc.ZOK either way.
        if (MtcAcv.Mtc_AcvCommitJ(proc, js.toString()) != Mtc.ZOK) {
            Logger.error(TAG, "feedback fail, " + js.toString());
        }
        return Mtc.ZOK;
    }

    static int sendFeedback(String memo) {
        return sendFeedback(0, false, memo, null);
    }

    /**
     * Builds app_version_time[_manual][__tag__]_a plus ext, with the time formatted as
     * yyyyMMdd_HHmm in Locale.US. Example: app "X", version 42, manual, tag "t", ".tgz" gives
     * "X_42_<time>_manual__t___a.tgz".
     */
    public static String buildArchiveName(Context context, boolean bManual, String pTag, String ext) {
        String archive = String.format("%s_%s_%s%s%s_a%s",
                MtcDelegate.resolveAppName(context),
                String.valueOf(UiUtils.getVersionCode(App.getInstance())),
                (new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US)).format(new Date()),
                bManual ? "_manual" : "",
                TextUtils.isEmpty(pTag) ? "" : String.format("__%s__", pTag),
                ext
        );
        return archive;
    }
}
