/*
 * Reports start and result analytics events for file downloads and uploads to EventTracker, using
 * App.getInstance() as the context in each reporting method. Start methods send the file type,
 * plus a size bucket for uploads. Result methods derive a whole-second duration and an average
 * velocity from a start timestamp, then send them with the caller's result string and, on failure,
 * an error. The caller records SystemClock.elapsedRealtime() when a transfer begins and passes
 * that value to the matching success or failure method.
 */
package com.zenrimex.cyvabex.analytics;

import android.os.SystemClock;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.TimeUtils;

import org.json.JSONObject;

/**
 * File transfer tracking utility.
 */
public class FileTransferTracker {

    public static void reportDownloadStart(String fileType) {
        EventTracker.trackEventPairs(App.getInstance(),
                "fileDownload",
                new String[]{"fileType", fileType});
    }

    /**
     * timeStart must be a SystemClock.elapsedRealtime() reading, because elapsed time is measured
     * against that clock. The file argument goes under "result" and fileBpm under "size", both as
     * given. The velocity is bms divided by the whole-second duration (at least one), passed through
     * FileUtil.roundUpTo, with "k" appended.
     */
    public static void reportDownloadSuccess(String file, long timeStart, String fileBpm, float bms, String fileType) {
        // A zero duration is sent as zero but becomes one as the velocity divisor, so a sub-second
        // transfer reports bms itself rather than an infinite quotient; bms 2500 over 4 seconds
        // gives 625 before rounding.
        int duration = TimeUtils.toSeconds(SystemClock.elapsedRealtime() - timeStart);
        EventTracker.trackEventPairs(App.getInstance(),
                "fileDownloadResult",
                new String[]{"result", file,
                        "duration", String.valueOf(duration),
                        "size", fileBpm,
                        "averageVelocity", FileUtil.roundUpTo(10, (int) (bms / Math.max(1, duration))) + "k",
                        "fileType", fileType
                });
    }

    /**
     * Sends the same event name and fields as reportDownloadSuccess plus an error pair; result
     * still holds the file argument, so only the error pair marks a failure.
     */
    public static void reportDownloadFailure(String file, String reason, long timeStart, String fileBpm, float bms, String fileType) {
        int duration = TimeUtils.toSeconds(SystemClock.elapsedRealtime() - timeStart);
        EventTracker.trackEventPairs(App.getInstance(),
                "fileDownloadResult",
                new String[]{"result", file,
                        "error", reason,
                        "duration", String.valueOf(duration),
                        "size", fileBpm,
                        "averageVelocity", FileUtil.roundUpTo(10, (int) (bms / Math.max(1, duration))) + "k",
                        "fileType", fileType
                });
    }

    /**
     * Sends the caller's fileBucket string under the size key, as given.
     */
    public static void reportUploadStart(String fileType, String fileBucket) {
        EventTracker.trackEventPairs(App.getInstance(),
                "fileUpload",
                new String[]{"fileType", fileType,
                        "size", fileBucket
                });
    }

    /**
     * Unlike download results, upload results carry no size pair; the int cast truncates, so bms
     * 1000 over 3 seconds gives 333.
     */
    public static void reportUploadSuccess(String file, long timeStart, float bms, String fileType) {
        int duration = TimeUtils.toSeconds(SystemClock.elapsedRealtime() - timeStart);
        EventTracker.trackEventPairs(App.getInstance(),
                "fileUploadResult",
                new String[]{"result", file,
                        "duration", String.valueOf(duration),
                        "averageVelocity", FileUtil.roundUpTo(10, (int) (bms / Math.max(1, duration))) + "k",
                        "fileType", fileType
                });
    }

    public static void reportUploadFailure(String file, String reason, long timeStart, float bms, String fileType) {
        int duration = TimeUtils.toSeconds(SystemClock.elapsedRealtime() - timeStart);
        EventTracker.trackEventPairs(App.getInstance(),
                "fileUploadResult",
                new String[]{"result", file,
                        "error", reason,
                        "duration", String.valueOf(duration),
                        "averageVelocity", FileUtil.roundUpTo(10, (int) (bms / Math.max(1, duration))) + "k",
                        "fileType", fileType
                });
    }

    /**
     * Reads ReasonDetail from a JSON object string; a missing key, text that is not a JSON object,
     * or any other exception while parsing gives failNotification, so "oops" yields
     * failNotification.
     */
    public static String parseFailReason(String reason) {
        try {
            JSONObject json = new JSONObject(reason);
            return json.optString("ReasonDetail", "failNotification");
        } catch (Exception e) {
            return "failNotification";
        }
    }
}
