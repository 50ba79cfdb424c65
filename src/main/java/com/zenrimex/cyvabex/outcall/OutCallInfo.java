/*
 * Holds the state of one outgoing-call screen: call identity and timing, price, audio toggles, the
 * contact person, the sheet position and the call status. Only the fields declared before
 * writeToParcel travel through a Parcel. The Parcel constructor must read them in the exact order
 * and types that writeToParcel writes them. The fields declared after writeToParcel are never
 * written, so an unparceled copy has them back at their initial values. Some setters change more
 * than their own field: setStatus can clear regularCall and setContactName overwrites location. So
 * call order matters; for example, setContactAddress after setContactName keeps the given address.
 */
package com.zenrimex.cyvabex.outcall;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.cloud.lemon.MtcConstants;

public class OutCallInfo implements Parcelable {

    private int callId;
    private long startTime;

    /**
     * OutCallViews.populate restarts the call timer from startBase only when this is 7; the
     * default 0 leaves the timer untouched.
     */
    private int callMode = 0;

    private int direction;

    /**
     * populate hands this to Chronometer.setBase, so it is a SystemClock.elapsedRealtime value,
     * not a wall-clock time.
     */
    private long startBase;
    /**
     * Shown through String.valueOf, so the default 0 appears as "0".
     */
    private int minutes;
    /**
     * Kept as text; setPriceAndMinutes shows "0" when it is null or empty.
     */
    private String price;
    private String currency;
    private boolean onHold;
    private boolean videoEnabled;
    private long connectTime;
    /**
     * Starts as an empty Person so the contact getters can dereference it before any setter runs;
     * setPerson and unparceling replace the object.
     */
    private Person person = new Person();

    /**
     * 4 is the collapsed sheet and 3 the expanded one; the sheet callback stores only those two,
     * and populate treats every value other than 4 as 3.
     */
    private int sheetState = 4;

    private boolean muted;
    private boolean loudspeaker;

    /**
     * The default 0 matches no case in applyStatus, so views keep their layout state until a real
     * status arrives.
     */
    private int status = 0;

    /**
     * When non-empty, populate shows this text in place of the running timer, with "..." appended
     * while recording is true.
     */
    private String statusText;

    private boolean recording;
    /**
     * Set by OutCallOverlay.showAbnormal and cleared by setStatus for statuses 2 to 7; for
     * statuses 1 and 8 it decides whether the price and minutes panel is visible.
     */
    private boolean regularCall;

    private String headline;
    private String footnote;
    private String location;
    private String note;

    public OutCallInfo() {
    }

    /**
     * Each read here must mirror the write at the same position in writeToParcel; booleans come
     * back from single bytes, where any non-zero byte means true.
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
        // Uses Person's own class loader so the nested Parcelable can be rebuilt; a null person
        // written by writeToParcel comes back as null.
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

    /**
     * Returns the raw display name, which may be null or empty; getDisplayName falls back to the
     * phone number.
     */
    public String getContactName() {
        return person.getDisplayName();
    }

    /**
     * Location is derived from the name, not the number, and is recomputed on every call.
     * setContactAddress and unparceling also assign it.
     */
    public void setContactName(String name) {
        person.setDisplayName(name);
        location = CountryManager.getCountryNameByCode(App.getInstance(), UserIdUtils.getPhoneNumberOrNull(name));
    }

    public String getContactNumber() {
        return person.getPhone();
    }

    public void setContactNumber(String num) {
        person.setPhone(num);
    }

    /**
     * The contact's address is the location shown for the call.
     */
    public String getContactAddress() {
        // Returns the same field as getLocation.
        return location;
    }

    public void setContactAddress(String address) {
        location = address;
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
     * For example, setStatus(5) clears regularCall, while setStatus(1) and setStatus(8) leave it
     * alone. A regular call flagged by showAbnormal therefore survives those two statuses but not
     * an abnormal one.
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
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor depends on; adding a field
        // means adding it at the same position in both.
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
        // The caller's flags are passed on so Person is written under the same rules as this
        // object.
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

    // ---------------------------------------------------------------- the out-call screen's state
    // Kept for the running screen only; none of it is parceled.

    /** 0 idle, 1 prepared, 3 calling, 4 outgoing, 6 connecting, 7 talking, 10 busy, 12 ending, 13 ended. */
    private int state;
    /** The conference that carries the call. */
    private int confId = MtcConstants.ZMAXUINT;
    /** How far the call got, for the end report ("checkPayment", "invite", "talking", ...). */
    private String stage;
    /**
     * Plain flag with no side effects; it is not restored after unparceling.
     */
    private boolean notificationShown;
    /** 0 earpiece, 1 headset, 2 speaker, 3 bluetooth. */
    private int audioRoute;
    private String sessionId;
    private boolean audioStarted;
    private long callbackCookie;
    private long startTimestamp;
    /**
     * Separate from minutes and, unlike it, not parceled.
     */
    private int remainMinutes;
    private String paymentBrief;

    /**
     * Later contact setters write into the new object; location is not recomputed from it.
     */
    public void setPerson(Person person) {
        this.person = person;
    }

    /**
     * The person's name, or the number when the person has no name.
     */
    public String getDisplayName() {
        // For example, a person with an empty name and phone "123" yields "123"; if both the name
        // and the phone are null, the result is null.
        String name = person.getDisplayName();
        return name == null || name.isEmpty() ? person.getPhone() : name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public boolean isNotificationShown() {
        return notificationShown;
    }

    public void setNotificationShown(boolean notificationShown) {
        this.notificationShown = notificationShown;
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public void setAudioRoute(int audioRoute) {
        this.audioRoute = audioRoute;
    }

    /**
     * The speaker button's state, which the operation layer keeps in loudspeaker.
     */
    public boolean isSpeakerOn() {
        return loudspeaker;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isAudioStarted() {
        return audioStarted;
    }

    public void setAudioStarted(boolean audioStarted) {
        this.audioStarted = audioStarted;
    }

    public long getCallbackCookie() {
        return callbackCookie;
    }

    public void setCallbackCookie(long callbackCookie) {
        this.callbackCookie = callbackCookie;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public int getRemainMinutes() {
        return remainMinutes;
    }

    public void setRemainMinutes(int remainMinutes) {
        this.remainMinutes = remainMinutes;
    }

    public void setPaymentBrief(String paymentBrief) {
        this.paymentBrief = paymentBrief;
    }
}
