/*
 * Input and result of one ping run: host, count and timeout go into the command line built by
 * PingNetUtils, which fills avgDelay, packetLoss and success and appends the command's text to
 * output.
 */
package com.zenrimex.cyvabex.utils.ping;

public class PingRequest {

    private String host;
    private int count;
    private int timeout;
    /**
     * Percent, e.g. 25 for 25%; -1 when a failed run left no value, -2 when the text did not
     * parse.
     */
    private float packetLoss;

    /**
     * 请求结果
     */
    private float avgDelay;
    private boolean success;
    private StringBuffer output;

    /**
     * packetLoss, avgDelay and success start at 0, 0 and false until PingNetUtils.ping sets them.
     */
    public PingRequest(String host, int count, int timeout, StringBuffer output) {
        this.host = host;
        this.count = count;
        this.timeout = timeout;
        this.output = output;
    }

    public String getHost() {
        return host;
    }

    public int getCount() {
        return count;
    }

    public int getTimeout() {
        return timeout;
    }

    public StringBuffer getOutput() {
        return output;
    }

    public float getAvgDelay() {
        return avgDelay;
    }

    public void setAvgDelay(float avgDelay) {
        this.avgDelay = avgDelay;
    }

    public float getPacketLoss() {
        return packetLoss;
    }

    public void setPacketLoss(float packetLoss) {
        this.packetLoss = packetLoss;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
