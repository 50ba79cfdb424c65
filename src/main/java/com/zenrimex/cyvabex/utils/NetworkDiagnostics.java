/*
 * Runs two one-shot diagnostics, each guarded by a static flag. reportMessageDelay tracks how late
 * a message arrived and writes one detailed log per process once a delay passes its limit. The
 * first call to checkNetwork pings three hosts in parallel on the io scheduler. It then sends
 * their delay and loss figures to PingTracker and the raw ping output to the log. Both flags live
 * only in memory, so they start cleared in each new process.
 */
package com.zenrimex.cyvabex.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.ImTracker;
import com.zenrimex.cyvabex.analytics.PingTracker;
import com.zenrimex.cyvabex.utils.ping.PingNetUtils;
import com.zenrimex.cyvabex.utils.ping.PingRequest;

import java.util.List;

/**
 * Network diagnostics utility that measures network quality and reports issues.
 */
public class NetworkDiagnostics {

    /**
     * Set by the first checkNetwork call and never cleared, so later calls do nothing.
     */
    private static boolean reportNetError;
    /**
     * Set by the first delay that passes the limit and never cleared, so only one detailed log is
     * written per process.
     */
    private static boolean delayReported;

    /**
     * Report message delivery delay.
     *
     * @param type        Message type
     * @param messageTime Message timestamp in milliseconds
     * @param isPush      Whether the message was pushed
     */
    public static void reportMessageDelay(String type, long messageTime, boolean isPush) {
        // -100 marks a missing timestamp. It is still reported to the tracker, but it is always
        // below the limit, so it never counts as late.
        int delayMinutes = -100;
        if (messageTime > 0) {
            // Rounds up to whole minutes: a message 7.2 minutes old gives 8. A timestamp ahead of
            // the device clock gives zero or a negative value.
            delayMinutes = (int) Math.ceil((System.currentTimeMillis() - messageTime) / 1000d / 60);
        }

        ImTracker.reportMessageDelay(type, delayMinutes, isPush);

        // Messages of type "im" may be up to 5 minutes late and all others 3; only larger delays
        // go further.
        int maxMinuteDelay = "im".equals(type) ? 5 : 3;
        if (delayMinutes <= maxMinuteDelay) {
            return;
        }

        Context context = App.getInstance();
        int count = AppPrefs.getDelayReportCount(context);
        // The stored count is bumped for every late message, even after the one-time log below has
        // already been sent.
        count++;
        AppPrefs.setDelayReportCount(context, count);

        if (delayReported) {
            return;
        }
        delayReported = true;

        String description = "type:" + type + ", delay:" + delayMinutes + ", isPush:" + isPush;
        String fullDescription = "message_delay_too_long:" + description + ", count:" + count;
        Logger.logUi(fullDescription, "message_delay_too_long");
    }

    /**
     * Ping a few hosts once and report the results.
     */
    @SuppressLint("CheckResult")
    public static void checkNetwork() {
        if (reportNetError) {
            return;
        }
        reportNetError = true;

        // flatMap pings each host on its own io worker, so results may arrive in any order. toList
        // waits for all three, and a single failed ping sends the whole batch to the error path
        // instead of the success path.
        io.reactivex.Observable.just("www.baidu.com", "www.google.com", "intl.router.example")
                .flatMap(host -> probeHost(host))
                .toList()
                .doOnSubscribe(disposable -> reportPingStart(disposable))
                .doOnSuccess(pingResults -> reportNetworkResults(pingResults))
                .doOnError(throwable -> logNetworkError(throwable))
                .subscribe(results -> ignoreResults(results),
                        ignored -> ignoreThrowable(ignored));
    }

    private static void reportPingStart(io.reactivex.disposables.Disposable disposable) throws Exception {
        PingTracker.reportPingStart();
    }

    private static void reportNetworkResults(List pingResults) throws Exception {
        // -3 remains for any host whose result is missing from the list.
        float baiduDelay = -3;
        float baiduLoss = -3;
        float googleDelay = -3;
        float googleLoss = -3;
        float routerDelay = -3;
        float routerLoss = -3;
        StringBuilder stringBuilder = null;
        // Results are matched by host name rather than position, because their order is not fixed.
        for (Object resultObj : pingResults) {
            com.zenrimex.cyvabex.utils.ping.PingRequest request = (com.zenrimex.cyvabex.utils.ping.PingRequest) resultObj;
            if ("www.baidu.com".equals(request.getHost())) {
                baiduDelay = request.getAvgDelay();
                baiduLoss = request.getPacketLoss();
            } else if ("www.google.com".equals(request.getHost())) {
                googleDelay = request.getAvgDelay();
                googleLoss = request.getPacketLoss();
            } else if ("intl.router.example".equals(request.getHost())) {
                routerDelay = request.getAvgDelay();
                routerLoss = request.getPacketLoss();
            }
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder(request.getOutput().toString());
            } else {
                stringBuilder.append("\n").append(request.getOutput().toString());
            }
        }

        PingTracker.reportPingSuccess(baiduDelay, baiduLoss, googleDelay, googleLoss, routerDelay, routerLoss);
        Logger.logUi("net_error_check:" + stringBuilder, "net_error_check");


    }

    private static void logNetworkError(Throwable throwable) throws Exception {
        PingTracker.reportPingFail(throwable.toString());
    }

    private static io.reactivex.Observable<PingRequest> probeHost(String host) {
        return io.reactivex.Observable.just(host)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(hostName -> pingHost(hostName));
    }

    /**
     * Each probe writes its output into a fresh StringBuffer, which reportNetworkResults later
     * joins with one host per line.
     */
    private static PingRequest pingHost(String host) throws Exception {
        return PingNetUtils.ping(
                new PingRequest(host, 3, 10, new StringBuffer()));
    }

    private static void ignoreThrowable(Throwable throwable) throws Exception {
    }

    private static void ignoreResults(List pingResults) throws Exception {
    }
}
