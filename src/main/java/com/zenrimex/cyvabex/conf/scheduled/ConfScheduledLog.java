/*
 * A Realm record of one scheduled meeting, keyed by its uuid, that can also be passed between
 * components as a Parcelable. Fluent with* methods set a field and return the object so it can be
 * chained; ConfScheduledHelper's converters and fromScheduleInfo use them. Getters and setters go
 * through the realmGet$ and set methods, which read and write the fields. Parceling writes nine
 * values in a fixed order and reads them back in the same order; type and calendarEventId are not
 * parceled and come back as 0. State starts at 0 and is raised to 1 or 2 by ConfScheduledManager
 * and its workers.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.conference.ConfInfo2;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.concurrent.TimeUnit;

public class ConfScheduledLog extends RealmObject implements Parcelable {

    /**
     * copyToRealmOrUpdate replaces any row with the same uuid. The manager and the workers look
     * rows up by this value, and it is also the tag of the meeting's WorkManager requests.
     */
    @PrimaryKey
    private String uuid;
    private String confNumber;
    private String title;
    private String chairman;
    private String chairmanName;
    /**
     * Epoch milliseconds. The manager compares it with System.currentTimeMillis to choose the
     * state and the worker delays.
     */
    private long startTime;
    /**
     * Minutes, not milliseconds. Every end time in the shown code is the start plus this value
     * times 60,000.
     */
    private int duration;
    /**
     * Epoch milliseconds of the end. saveAndSchedule skips any log whose end has already passed.
     */
    private long endTime;
    /**
     * 0 after construction. saveAndSchedule and the reminder worker set 1 when the start is 15
     * minutes or less away, and saveAndSchedule and the start worker set 2 once the start has
     * passed.
     */
    private int state;
    /**
     * Kind of the scheduled meeting, read only by the meeting lists' queries ("type" 0 is a
     * scheduled meeting); every log made here keeps 0.
     */
    private int type;
    // Id of the event written to the device calendar, 0 for none
    private long calendarEventId;

    public ConfScheduledLog() {
        // Realm requires a public no-argument constructor; this one also sets the default state.
        setState(0);
    }

    /**
     * The read order must match writeToParcel exactly: four strings plus the chairman name, then
     * long, int, long and int. Adding a parceled field means changing both methods in step. The
     * state from the parcel replaces the initial 0.
     */
    protected ConfScheduledLog(Parcel in) {
        setState(0);
        setUuid(in.readString());
        setConfNumber(in.readString());
        setTitle(in.readString());
        setChairman(in.readString());
        setChairmanName(in.readString());
        setStartTime(in.readLong());
        setDuration(in.readInt());
        setEndTime(in.readLong());
        setState(in.readInt());
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public ConfScheduledLog withUuid(String uuid) {
        setUuid(uuid);
        return this;
    }

    public String getConfNumber() {
        return realmGet$confNumber();
    }

    public ConfScheduledLog withConfNumber(String confNumber) {
        setConfNumber(confNumber);
        return this;
    }

    public String getTitle() {
        return realmGet$title();
    }

    public ConfScheduledLog withTitle(String title) {
        setTitle(title);
        return this;
    }

    public String getChairman() {
        return realmGet$chairman();
    }

    public ConfScheduledLog withChairman(String chairman) {
        setChairman(chairman);
        return this;
    }

    public String getChairmanName() {
        return realmGet$chairmanName();
    }

    public ConfScheduledLog withChairmanName(String chairmanName) {
        setChairmanName(chairmanName);
        return this;
    }

    public long getStartTime() {
        return realmGet$startTime();
    }

    public ConfScheduledLog withStartTime(long startTime) {
        setStartTime(startTime);
        return this;
    }

    public int getDuration() {
        return realmGet$duration();
    }

    public ConfScheduledLog withDuration(int duration) {
        setDuration(duration);
        return this;
    }

    public long getEndTime() {
        return realmGet$endTime();
    }

    public ConfScheduledLog withEndTime(long endTime) {
        setEndTime(endTime);
        return this;
    }

    /**
     * Reads the field directly rather than through a realmGet$ method. The value is neither
     * parceled nor included in toString.
     */
    public long getCalendarId() {
        return calendarEventId;
    }

    public void setCalendarEventId(long calendarEventId) {
        this.calendarEventId = calendarEventId;
    }

    public ConfScheduledLog withState(int state) {
        setState(state);
        return this;
    }

    public static ConfScheduledLog fromScheduleInfo(ConfInfo2 scheduledInfo) {
        // Maps confUuid to uuid, confId to the number and creatorIdentity to the chairman, and
        // leaves chairmanName null. keepDuration is taken as minutes, so 60 puts the end 3,600,000
        // ms after the start.
        return new ConfScheduledLog()
                .withUuid(scheduledInfo.confUuid)
                .withConfNumber(scheduledInfo.confId)
                .withTitle(scheduledInfo.title)
                .withChairman(scheduledInfo.creatorIdentity)
                .withStartTime(scheduledInfo.startTime)
                .withDuration(scheduledInfo.keepDuration)
                .withEndTime(scheduledInfo.startTime + TimeUnit.MINUTES.toMillis(scheduledInfo.keepDuration));
    }

    @Override
    public String toString() {
        // endTime, type and calendarEventId are not included.
        return "ConfScheduledLog{" +
                "uuid='" + realmGet$uuid() + '\'' +
                ", confNumber='" + realmGet$confNumber() + '\'' +
                ", title='" + realmGet$title() + '\'' +
                ", chairman='" + realmGet$chairman() + '\'' +
                ", chairmanName='" + realmGet$chairmanName() + '\'' +
                ", startTime=" + realmGet$startTime() +
                ", duration=" + realmGet$duration() +
                ", state=" + realmGet$state() +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that the Parcel constructor reads back.
        dest.writeString(realmGet$uuid());
        dest.writeString(realmGet$confNumber());
        dest.writeString(realmGet$title());
        dest.writeString(realmGet$chairman());
        dest.writeString(realmGet$chairmanName());
        dest.writeLong(realmGet$startTime());
        dest.writeInt(realmGet$duration());
        dest.writeLong(realmGet$endTime());
        dest.writeInt(realmGet$state());
    }

    /**
     * Parcelable needs this CREATOR to rebuild logs from intent extras.
     */
    public static final Creator<ConfScheduledLog> CREATOR = new Creator<ConfScheduledLog>() {
        @Override
        public ConfScheduledLog createFromParcel(Parcel in) {
            return new ConfScheduledLog(in);
        }

        @Override
        public ConfScheduledLog[] newArray(int size) {
            return new ConfScheduledLog[size];
        }
    };

    public String realmGet$uuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String realmGet$confNumber() {
        return confNumber;
    }

    public void setConfNumber(String confNumber) {
        this.confNumber = confNumber;
    }

    public String realmGet$title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String realmGet$chairman() {
        return chairman;
    }

    public void setChairman(String chairman) {
        this.chairman = chairman;
    }

    public String realmGet$chairmanName() {
        return chairmanName;
    }

    public void setChairmanName(String chairmanName) {
        this.chairmanName = chairmanName;
    }

    public long realmGet$startTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int realmGet$duration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long realmGet$endTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int realmGet$state() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
