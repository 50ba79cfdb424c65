/*
 * Mutable value holder pairing an RCS status code with a last-online timestamp, compared by both
 * fields and printed as StatusInfo{rcsStatus=..., lastOnlineTimestamp=...}.
 */
package com.zenrimex.cyvabex.status;

public class StatusInfo {

    private int rcsStatus;
    private long lastOnlineTimestamp;

    public int getRcsStatus() {
        return rcsStatus;
    }

    public void setRcsStatus(int rcsStatus) {
        this.rcsStatus = rcsStatus;
    }

    public long getLastOnlineTimestamp() {
        return lastOnlineTimestamp;
    }

    public void setLastOnlineTimestamp(long lastOnlineTimestamp) {
        this.lastOnlineTimestamp = lastOnlineTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof StatusInfo)) {
            return false;
        }
        StatusInfo androidStatus = (StatusInfo) o;
        // Two instances are equal only when the status code and the timestamp both match exactly.
        return rcsStatus == androidStatus.rcsStatus && lastOnlineTimestamp == androidStatus.lastOnlineTimestamp;
    }

    @Override
    public String toString() {
        return "StatusInfo{" +
                "rcsStatus=" + rcsStatus +
                ", lastOnlineTimestamp=" + lastOnlineTimestamp +
                '}';
    }
}
