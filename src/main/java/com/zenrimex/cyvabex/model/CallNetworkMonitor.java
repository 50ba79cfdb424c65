/*
 * Polls the audio network status of one call once a second on the main looper, keeping a running
 * sum and count for an average and tracking the lowest reading. startSampling resets the sum and
 * count and takes a sample at once. Each sample queues message 1 for one second later, and
 * handling that message takes the next sample. The loop runs until stopSampling removes the
 * pending message.
 */
package com.zenrimex.cyvabex.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.cloud.lemon.MtcCall;

import java.lang.ref.WeakReference;

public class CallNetworkMonitor {

    private int callId;
    private SampleHandler sampler;
    private float totalQuality;
    private int sampleCount;
    /**
     * Starts at 2 and only ever decreases; startSampling does not reset it, so it holds the lowest
     * reading since construction.
     */
    private int worstQuality;

    public CallNetworkMonitor() {
        this.worstQuality = 2;
        this.sampler = new SampleHandler(this);
        this.callId = UserIdUtils.getInvalidId();
        this.totalQuality = 0;
        this.sampleCount = 0;
    }

    public void startSampling(int callId) {
        this.callId = callId;
        totalQuality = 0;
        sampleCount = 0;
        sample();
    }

    public void stopSampling() {
        sampler.removeMessages(1);
    }

    public int getAverageQuality() {
        if (sampleCount == 0) {
            return 0;
        }
        // Ceiling of the mean, then clamped. For example, readings 1, 0 and -2 sum to -1, and -1/3
        // ≈ -0.33 rounds up to 0.
        int averageQuality = (int) Math.ceil(totalQuality / sampleCount);
        // -3 - 2
        if (averageQuality > 2) {
            averageQuality = 2;
        } else if (averageQuality < -3) {
            averageQuality = -3;
        }
        return averageQuality;
    }

    public int getWorstQuality() {
        return worstQuality;
    }

    private void sample() {
        int curQulity = MtcCall.Mtc_CallGetAudioNetSta(callId);
        totalQuality += curQulity;
        sampleCount++;
        if (worstQuality > curQulity) {
            worstQuality = curQulity;
        }
        // Re-arms the loop; sample runs again only when this message is handled.
        sampler.sendEmptyMessageDelayed(1, 1000);
    }

    private static class SampleHandler extends Handler {

        /**
         * Weak, so a queued message does not keep the monitor reachable; once it has been
         * collected, handleMessage returns and polling stops.
         */
        private final WeakReference<CallNetworkMonitor> owner;

        SampleHandler(CallNetworkMonitor owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CallNetworkMonitor monitor = owner.get();
            if (monitor == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    monitor.sample();
                    break;
            }
        }
    }
}
