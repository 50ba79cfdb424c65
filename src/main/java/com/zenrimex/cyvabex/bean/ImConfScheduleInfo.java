/*
 * Holds one scheduled conference as plain mutable fields. Each field has its own getter and setter
 * pair, and nothing here checks, converts or derives a value.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

/**
 * A scheduled conference as an IM message carries it in its user data (JSON): infoType is
 * "ConfSchedule"; startTime is in milliseconds and duration in minutes.
 */
public class ImConfScheduleInfo extends ProGuardImpl {

    /**
     * The setter stores any string, including null, without comparing it with "ConfSchedule".
     */
    private String infoType;
    private String uuid;
    private String confNumber;
    private String title;
    private String chairmanUid;
    private String chairmanName;
    /**
     * Stays 0 until set, as the primitive default. setStartTime accepts any long, negative ones
     * included.
     */
    private long startTime;
    /**
     * Also 0 until set. The two fields use different units, so an end time needs duration times
     * 60,000 ms added: a start of 1,000,000 with 30 minutes ends at 2,800,000.
     */
    private int duration;

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public void setConfNumber(String confNumber) {
        this.confNumber = confNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChairmanUid() {
        return chairmanUid;
    }

    public void setChairmanUid(String chairmanUid) {
        this.chairmanUid = chairmanUid;
    }

    public String getChairmanName() {
        return chairmanName;
    }

    public void setChairmanName(String chairmanName) {
        this.chairmanName = chairmanName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
