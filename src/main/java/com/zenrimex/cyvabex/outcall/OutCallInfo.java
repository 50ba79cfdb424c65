package com.zenrimex.cyvabex.outcall;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.UserIdUtils;

/**
 * State of one outgoing call that the overlay rebuilds itself from after a re-inflate. It is a
 * Parcelable, so the whole call state can travel in a Bundle or Intent.
 */
public class OutCallInfo implements Parcelable {

    private int callId;
    private long startTime;

    private int callMode = 0;

    private int direction;

    private long startBase;
    private int minutes;
    private String price;
    private String currency;
    private boolean onHold;
    private boolean videoEnabled;
    private long connectTime;
    /**
     * Starts non-null so the contact getters and setters work on a fresh instance. After
     * unparceling it holds whatever readParcelable returned.
     */
    private Person person = new Person();

    /**
     * 4 is the collapsed sheet state used by OutCallOverlay. On restore, any other value opens the
     * sheet expanded (3).
     */
    private int sheetState = 4;

    private boolean muted;
    private boolean loudspeaker;

    private int status = 0;

    private String statusText;

    private boolean recording;
    private boolean regularCall;

    private String headline;
    private String footnote;
    private String location;
    private String note;

    public OutCallInfo() {
    }

    /**
     * Reads must follow writeToParcel field for field, in the same order and with the same types.
     * A field added on one side only shifts every later read. Booleans travel as one byte, and any
     * non-zero byte reads as true.
     */
    protected OutCallInfo(Parcel in) {
        callId = in.readInt();
        startTime = in.readLong();
        callMode = in.readInt();
        direction = in.readInt();
        startBase = in.readLong();
        minutes = in.readInt();
        price = in.readString();
        currency = in.readString();
        onHold = in.readByte() != 0;
        videoEnabled = in.readByte() != 0;
        connectTime = in.readLong();
        person = in.readParcelable(Person.class.getClassLoader());
        sheetState = in.readInt();
        muted = in.readByte() != 0;
        loudspeaker = in.readByte() != 0;
        status = in.readInt();
        statusText = in.readString();
        recording = in.readByte() != 0;
        regularCall = in.readByte() != 0;
        headline = in.readString();
        footnote = in.readString();
        location = in.readString();
        note = in.readString();
    }

    public static final Creator<OutCallInfo> CREATOR = new Creator<OutCallInfo>() {
        @Override
        public OutCallInfo createFromParcel(Parcel in) {
            return new OutCallInfo(in);
        }

        @Override
        public OutCallInfo[] newArray(int size) {
            return new OutCallInfo[size];
        }
    };

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getCallMode() {
        return callMode;
    }

    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getStartBase() {
        return startBase;
    }

    public void setStartBase(long startBase) {
        this.startBase = startBase;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isOnHold() {
        return onHold;
    }

    public void setOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public String getContactName() {
        return person.getName();
    }

    /**
     * Location is derived from the name, not the number, and is recomputed on every call. This
     * setter is the only place location is assigned apart from unparceling.
     */
    public void setContactName(String name) {
        person.setName(name);
        location = CountryManager.getRegionName(App.getInstance(), UserIdUtils.getPhoneNumber(name));
    }

    public String getContactNumber() {
        return person.getNumber();
    }

    public void setContactNumber(String num) {
        person.setNumber(num);
    }

    public String getContactAddress() {
        return person.getAddress();
    }

    public void setContactAddress(String address) {
        person.setAddress(address);
    }

    public Person getPerson() {
        return person;
    }

    public void setSheetState(int state) {
        sheetState = state;
    }

    public int getSheetState() {
        return sheetState;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setLoudspeaker(boolean loudspeaker) {
        this.loudspeaker = loudspeaker;
    }

    public boolean isLoudspeaker() {
        return loudspeaker;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Statuses 2 to 7 are the ones applyStatus shows as the abnormal view. Entering any of them
     * clears regularCall, so the price row stays hidden on return to 1 or 8 until showAbnormal
     * sets the flag again.
     */
    public void setStatus(int status) {
        this.status = status;
        // 退出普通通话
        if (status > 1 && status < 8) {
            setRegularCall(false);
        }
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRegularCall() {
        return regularCall;
    }

    public void setRegularCall(boolean regularCall) {
        this.regularCall = regularCall;
    }

    public String getLocation() {
        return location;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor; keep both lists in step.
        dest.writeInt(callId);
        dest.writeLong(startTime);
        dest.writeInt(this.callMode);
        dest.writeInt(direction);
        dest.writeLong(startBase);
        dest.writeInt(minutes);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeByte(onHold ? (byte) 1 : (byte) 0);
        dest.writeByte(videoEnabled ? (byte) 1 : (byte) 0);
        dest.writeLong(connectTime);
        // Person is written through its own Parcelable, with the same flags passed down.
        dest.writeParcelable(person, flags);
        dest.writeInt(sheetState);
        dest.writeByte(muted ? (byte) 1 : (byte) 0);
        dest.writeByte(loudspeaker ? (byte) 1 : (byte) 0);
        dest.writeInt(status);
        dest.writeString(statusText);
        dest.writeByte(recording ? (byte) 1 : (byte) 0);
        dest.writeByte(regularCall ? (byte) 1 : (byte) 0);
        dest.writeString(headline);
        dest.writeString(footnote);
        dest.writeString(location);
        dest.writeString(note);
    }
}
