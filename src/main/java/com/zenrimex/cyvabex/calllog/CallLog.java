/*
 * Stores one call or chat-message history entry as a Realm object that can also be passed between
 * Android components as a Parcelable. Instance methods classify an entry from its integer type and
 * state codes and, for IM entries, from the JSON kept in userData. Getters read through the
 * get...Field accessors, while the update..., with... and set... mutators write the fields
 * directly. Static factories build unmanaged entries for outgoing and received messages. Static
 * helpers look up a stored entry by logId and change its state, progress, content or msgId; some
 * need the caller's Realm to be in a write transaction, while others submit a RealmTask to
 * TaskRunner or start a thread and open their own transactions.
 */
package com.zenrimex.cyvabex.calllog;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.bean.ImGifInfo;
import com.zenrimex.cyvabex.bean.ImStickerInfo;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.sticker.StickerHelper;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.Realm;

import java.io.File;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm persists the non-static fields; RECENT_WINDOW_MS and CREATOR are static and are not
 * stored.
 */
public class CallLog extends RealmObject implements Parcelable {
    /**
     * Two minutes, 120000 ms, the largest timestamp age isRecentOutgoingActive accepts.
     */
    private static final long RECENT_WINDOW_MS = TimeUnit.MINUTES.toMillis(2);

    /**
     * Rebuilds an entry through the Parcel constructor, so reading depends on the order used by
     * writeToParcel.
     */
    public static final Parcelable.Creator<CallLog> CREATOR = new Parcelable.Creator<CallLog>() {
        @Override
        public CallLog createFromParcel(Parcel source) {
            return new CallLog(source);
        }

        @Override
        public CallLog[] newArray(int size) {
            return new CallLog[size];
        }
    };

    /**
     * The no-arg constructor and both factories leave it at 0 until updateLogId or setLogId
     * assigns it.
     */
    @PrimaryKey
    private int logId;
    /**
     * Defaults to UserIdUtils.getInvalidId() in the no-arg constructor.
     */
    private int callId;
    private String serverCallId;
    private String uri;
    private String uid;
    private long startTime;
    private long endTime;
    private long timestamp;
    private int type;
    private boolean incoming;
    /**
     * Integer state code; createOutgoing starts at 102 and createLog at 100, and several helpers
     * skip entries in 105, 108 or 109.
     */
    private int state;
    private int reason;
    private boolean read;
    private String name;
    /**
     * Starts at -1; createLog stores its logId argument here and updateMsgIdAsync later replaces
     * it.
     */
    private int msgId;
    private int progress;
    private boolean processing;
    /**
     * Free text or JSON depending on the entry; updateProgress parses it as a JSONObject to add
     * videoLocalPath. It starts as an empty string.
     */
    private String content;
    private String imdnId;
    /**
     * JSON whose infoType is read by isConfSchedule, isSticker, isGif and isDoodle; it stays null
     * unless set.
     */
    private String userData;

    /**
     * Together with uid, forms the ServerMember id that findServerMember looks up.
     */
    private String senderUid;
    private String senderName;

    /**
     * Realm needs a public no-arg constructor; this one also sets the defaults that copy, the
     * Parcel constructor and the factories start from.
     */
    public CallLog() {
        callId = UserIdUtils.getInvalidId();
        setMsgId(-1);
        setContent("");
    }

    protected CallLog(Parcel in) {
        // this() runs first so the defaults happen before the parcel values
        // overwrite them.
        this();
        // Reads must follow the exact order and types of writeToParcel; a field added on one side
        // needs the same position on the other, or every later value is read shifted.
        setLogId(in.readInt());
        callId = in.readInt();
        setServerCallId(in.readString());
        setTimestamp(in.readLong());
        setIncoming(in.readByte() != 0);
        setState(in.readInt());
        setType(in.readInt());
        setRead(in.readByte() != 0);
        setUri(in.readString());
        setUid(in.readString());
        setStartTime(in.readLong());
        setEndTime(in.readLong());
        setReason(in.readInt());
        setName(in.readString());
        setMsgId(in.readInt());
        setContent(in.readString());
        setSenderUid(in.readString());
        setSenderName(in.readString());
        setImdnId(in.readString());
        setUserData(in.readString());
        setProgress(in.readInt());
        setProcessing(in.readByte() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getLogId());
        // callId is written from the field directly, not through a get...Field accessor like the
        // others.
        dest.writeInt(callId);
        dest.writeString(getServerCallId());
        dest.writeLong(getTimestamp());
        dest.writeByte((byte) (isIncoming() ? 1 : 0));
        dest.writeInt(getState());
        dest.writeInt(getType());
        dest.writeByte((byte) (isRead() ? 1 : 0));
        dest.writeString(getUri());
        dest.writeString(getUid());
        dest.writeLong(getStartTime());
        dest.writeLong(getEndTime());
        dest.writeInt(getReason());
        dest.writeString(getName());
        dest.writeInt(getMsgId());
        dest.writeString(getContent());
        dest.writeString(getSenderUid());
        dest.writeString(getSenderName());
        dest.writeString(getImdnId());
        dest.writeString(getUserData());
        dest.writeInt(getProgress());
        dest.writeByte((byte) (isProcessing() ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLogId() {
        return getLogIdField();
    }

    public void updateLogId(int logId) {
        setLogId(logId);
    }

    public long getTimestamp() {
        return getTimestampField();
    }

    public void updateTimestamp(long timestamp) {
        setTimestamp(timestamp);
    }

    public long getStartTime() {
        return getStartTimeField();
    }

    public void updateStartTime(long startTime) {
        setStartTime(startTime);
    }

    public long getEndTime() {
        return getEndTimeField();
    }

    public void updateEndTime(long endTime) {
        setEndTime(endTime);
    }

    public boolean isIncoming() {
        return getIncomingField();
    }

    /**
     * The with... wrappers return this so calls can be chained, while the update... wrappers
     * return nothing.
     */
    public CallLog withIncoming(boolean incoming) {
        setIncoming(incoming);
        return this;
    }

    public int getState() {
        return getStateField();
    }

    public CallLog withState(int state) {
        setState(state);
        return this;
    }

    public int getType() {
        return getTypeField();
    }

    public CallLog withType(int type) {
        setType(type);
        return this;
    }

    public int getReason() {
        return getReasonField();
    }

    public void updateReason(int reason) {
        setReason(reason);
    }

    public String getName() {
        return getNameField();
    }

    public void updateName(String name) {
        setName(name);
    }

    public boolean isRead() {
        return getReadField();
    }

    public CallLog withRead(boolean read) {
        setRead(read);
        return this;
    }

    public int getMsgId() {
        return getMsgIdField();
    }

    public void updateMsgId(int msgId) {
        setMsgId(msgId);
    }

    public String getContent() {
        return getContentField();
    }

    public CallLog withContent(String content) {
        setContent(content);
        return this;
    }

    /**
     * Computed from the stored times with no checks, so it is 0 when neither is set and negative
     * if endTime is earlier; for startTime 1000 and endTime 61000 it returns 60000 in the same
     * unit.
     */
    public long getDuration() {
        return getEndTime() - getStartTime();
    }

    public boolean isMissed() {
        return getState() == 3;
    }

    public boolean isPending() {
        return getState() == 0;
    }

    /**
     * The status text methods render state 0 as no status.
     */
    public boolean isStateNone() {
        return getState() == 0;
    }

    public boolean isVoiceCall() {
        // Three type codes count here: 0, 1 and 100.
        return getType() == 0 || getType() == 1 || getType() == 100;
    }

    public boolean isConfInvite() {
        return getType() == 15;
    }

    public boolean isSendFailed() {
        return getState() == 109;
    }

    /**
     * Type 2 gates the userData checks below; for any other type those return false without
     * parsing.
     */
    public boolean isImType() {
        return getType() == 2;
    }

    public boolean isConfSchedule() {
        // Parses userData with Gson on every call; a null parse result counts as not a match, and
        // only the exact infoType ConfSchedule matches.
        if (isImType() && !TextUtils.isEmpty(getUserData())) {
            ImConfScheduleInfo userData = GsonUtils.fromJson(getUserData(), ImConfScheduleInfo.class);
            if (userData == null) {
                return false;
            }
            return "ConfSchedule".equals(userData.getInfoType());
        }
        return false;
    }

    public boolean isSticker() {
        // Same pattern as isConfSchedule, with ImStickerInfo and the infoType Sticker.
        if (isImType() && !TextUtils.isEmpty(getUserData())) {
            ImStickerInfo userData = GsonUtils.fromJson(getUserData(), ImStickerInfo.class);
            if (userData == null) {
                return false;
            }
            return "Sticker".equals(userData.getInfoType());
        }
        return false;
    }

    /**
     * Expects userData to parse to an ImStickerInfo, as isSticker confirms, since a null parse
     * makes requireNonNull throw NullPointerException. It tries a raw resource and then a
     * drawable, each named after the file name without its extension; with neither present, it
     * returns true only when the config has a non-empty sticker format URL.
     */
    public boolean hasStickerResource(Context context) {
        ImStickerInfo info = Objects.requireNonNull(GsonUtils.fromJson(getUserData(), ImStickerInfo.class));
        if (TextUtils.isEmpty(info.getFileName())) {
            return false;
        }
        int rawId = context.getResources().getIdentifier(StickerHelper.stripExtension(info.getFileName()), "raw", context.getPackageName());
        if (rawId > 0) {
            return true;
        }

        int drawableId = context.getResources().getIdentifier(StickerHelper.stripExtension(info.getFileName()), "drawable", context.getPackageName());
        if (drawableId > 0) {
            return true;
        }
        return !TextUtils.isEmpty(ConfigManager.getInstance().getStickerFormatUrl());
    }

    /**
     * Same raw lookup as the first step of hasStickerResource, with the same precondition on
     * userData, but with no empty-name check and no URL fallback.
     */
    public boolean hasRawStickerResource(Context context) {
        ImStickerInfo info = Objects.requireNonNull(GsonUtils.fromJson(getUserData(), ImStickerInfo.class));
        return context.getResources().getIdentifier(StickerHelper.stripExtension(info.getFileName()), "raw", context.getPackageName()) > 0;
    }

    public boolean isGif() {
        // Same pattern as isConfSchedule, with ImGifInfo and the infoType Gif.
        if (isImType() && !TextUtils.isEmpty(getUserData())) {
            ImGifInfo userData = GsonUtils.fromJson(getUserData(), ImGifInfo.class);
            if (userData == null) {
                return false;
            }
            return "Gif".equals(userData.getInfoType());
        }
        return false;
    }

    public boolean isGiphy() {
        // isGif runs first, so by the second parse below userData has already parsed to a non-null
        // ImGifInfo once; a from value of GIPHY, or an empty or missing one, counts as GIPHY.
        if (!isGif()) {
            return false;
        }
        ImGifInfo gifInfo = Objects.requireNonNull(GsonUtils.fromJson(getUserData(), ImGifInfo.class));
        return "GIPHY".equals(gifInfo.getFrom()) || TextUtils.isEmpty(gifInfo.getFrom());
    }

    /**
     * A chat doodle: an IM log whose userData names the info type "Doodle".
     */
    public boolean isDoodle() {
        // Unlike the Gson checks, this reads infoType with org.json, so malformed userData is
        // caught and returns false; optString gives an empty string for a missing key, which
        // doesn't match.
        if (!isImType() || TextUtils.isEmpty(getUserData())) {
            return false;
        }
        try {
            return "Doodle".equals(new org.json.JSONObject(getUserData()).optString("infoType"));
        } catch (org.json.JSONException e) {
            return false;
        }
    }

    public boolean isImageMessage() {
        return getType() == 6;
    }

    public boolean isVideoMessage() {
        return getType() == 8;
    }

    /**
     * Same code set as isMessageTypeCode; the two switches have to be changed together.
     */
    public boolean isMessageLogType() {
        switch (getType()) {
            case 2:
            case 5:
            case 6:
            case 8:
            case 12:
            case 17:
            case 18:
                return true;
            default:
                return false;
        }
    }

    public boolean isMessageLike() {
        // Delegates to isMessageLogType and adds no rule of its own.
        return isMessageLogType();
    }

    public boolean isRecentOutgoingActive() {
        // True for an outgoing entry whose state is neither 108 nor 109 and whose timestamp is at
        // most RECENT_WINDOW_MS old. A timestamp 90 s ago gives 90000 <= 120000 and true, 150 s
        // ago gives false, and a future timestamp gives a negative age and true.
        return !isIncoming()
                && getState() != 108
                && getState() != 109
                && System.currentTimeMillis() - getTimestamp() <= RECENT_WINDOW_MS;
    }

    public boolean isSpecialCallType() {
        // Mixes type codes with one state test: an entry in state 108 counts whatever its type.
        return getType() == 4 ||
                getType() == 7 ||
                getType() == 9 ||
                getType() == 10 ||
                getType() == 11 ||
                getType() == 15 ||
                getType() == 16 ||
                getType() == 19 ||
                getType() == 20 ||
                getState() == 108 ||
                getType() == 26 ||
                getType() == 27;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getServerCallId() {
        return getServerCallIdField();
    }

    public void updateServerCallId(String serverCallId) {
        setServerCallId(serverCallId);
    }

    public String getUri() {
        return getUriField();
    }

    public void updateUri(String uri) {
        setUri(uri);
    }

    public String getUid() {
        return getUidField();
    }

    public void updateUid(String uid) {
        setUid(uid);
    }

    public String getSenderUid() {
        return getSenderUidField();
    }

    public void updateSenderUid(String senderUid) {
        setSenderUid(senderUid);
    }

    public String getSenderName() {
        return getSenderNameField();
    }

    public void updateSenderName(String senderName) {
        setSenderName(senderName);
    }

    public String getImdnId() {
        return getImdnIdField();
    }

    public CallLog withImdnId(String imdnId) {
        setImdnId(imdnId);
        return this;
    }

    public String getUserData() {
        return getUserDataField();
    }

    public void updateUserData(String userData) {
        setUserData(userData);
    }

    public int getProgress() {
        return getProgressField();
    }

    public CallLog withProgress(int progress) {
        setProgress(progress);
        return this;
    }

    public boolean isProcessing() {
        return getProcessingField();
    }

    public void updateProcessing(boolean processing) {
        setProcessing(processing);
    }

    /**
     * Builds an unmanaged instance field by field, callId included, so the result keeps its values
     * after the source's Realm is closed. A new field needs a line here as well as in the Parcel
     * code and toString.
     */
    public CallLog copy() {
        CallLog callLog = new CallLog();
        callLog.updateLogId(getLogId());
        callLog.setCallId(callId);
        callLog.updateServerCallId(getServerCallId());
        callLog.updateTimestamp(getTimestamp());
        callLog.updateStartTime(getStartTime());
        callLog.updateEndTime(getEndTime());
        callLog.withIncoming(isIncoming());
        callLog.withState(getState());
        callLog.withType(getType());
        callLog.updateReason(getReason());
        callLog.updateName(getName());
        callLog.withRead(isRead());
        callLog.updateUri(getUri());
        callLog.updateUid(getUid());
        callLog.updateMsgId(getMsgId());
        callLog.withImdnId(getImdnId());
        callLog.updateUserData(getUserData());
        callLog.withContent(getContent());
        callLog.updateSenderUid(getSenderUid());
        callLog.updateSenderName(getSenderName());
        callLog.withProgress(getProgress());
        callLog.updateProcessing(isProcessing());
        return callLog;
    }

    @Override
    public String toString() {
        // Reads the raw fields; msgId is printed in quotes like the string fields.
        return "CallLog{" +
                "logId=" + getLogIdField() +
                ", callId=" + callId +
                ", serverCallId='" + getServerCallIdField() + '\'' +
                ", timestamp=" + getTimestampField() +
                ", incoming=" + getIncomingField() +
                ", state=" + getStateField() +
                ", type=" + getTypeField() +
                ", read=" + getReadField() +
                ", uri='" + getUriField() + '\'' +
                ", uid='" + getUidField() + '\'' +
                ", startTime=" + getStartTimeField() +
                ", endTime=" + getEndTimeField() +
                ", reason=" + getReasonField() +
                ", name='" + getNameField() + '\'' +
                ", msgId='" + getMsgIdField() + '\'' +
                ", content='" + getContentField() + '\'' +
                ", senderUid='" + getSenderUidField() + '\'' +
                ", senderName='" + getSenderNameField() + '\'' +
                ", imdnId='" + getImdnIdField() + '\'' +
                ", userData='" + getUserDataField() + '\'' +
                ", progress=" + getProgressField() +
                ", processing=" + getProcessingField() +
                '}';
    }

    /**
     * Writes to a managed object without opening a transaction, so realm must already be in a
     * write transaction. An unknown logId does nothing, and null or empty content keeps the stored
     * content.
     */
    public static void updateLogState(Realm realm, int logId, int state, String content) {
        CallLog callLog = CallLog.findByLogId(realm, logId);
        if (callLog != null) {
            callLog.withState(state);
            if (!TextUtils.isEmpty(content)) {
                callLog.withContent(content);
            }
        }
    }

    public static void updateLogProgress(Realm realm, int logId, int state, int progress, String content) {
        CallLog callLog = CallLog.findByLogId(realm, logId);
        // A missing logId, or an entry in state 105 or 108, is left untouched. Like
        // updateLogState, this needs an open write transaction on realm.
        if (callLog == null || callLog.getState() == 105 || callLog.getState() == 108) {
            return;
        }
        callLog.withState(state);
        // A negative progress such as -1 changes only state and content.
        if (progress >= 0) {
            callLog.withProgress(progress);
        }
        if (!TextUtils.isEmpty(content)) {
            callLog.withContent(content);
        }
    }

    public static CallLog findByLogId(Realm realm, int logId) {
        // Returns the managed row, or null when no row has that primary key; writes to it need a
        // transaction on the same realm.
        return realm.where(CallLog.class).equalTo("logId", logId).findFirst();
    }

    public ServerMember findServerMember(Realm realm) {
        // The id combines the conversation uid and senderUid through ServerMember.joinId; the
        // result is null when no member row exists.
        return realm.where(ServerMember.class).equalTo("id", ServerMember.joinId(getUid(), getSenderUid())).findFirst();
    }

    public static CallLog createOutgoing(String uid, String uri, String name, int type, String content) {
        // Returns an unmanaged entry that isn't stored here; its logId stays 0 and msgId stays -1
        // until set.
        CallLog callLog = new CallLog();
        callLog.updateUri(uri);
        callLog.updateUid(uid);
        callLog.updateSenderUid(ProfileManager.getInstance().getUid());
        callLog.updateSenderName(ProfileManager.getInstance().getDisplayName());
        // In a group, the sender name becomes the user's own member name from the ServerMember row
        // when one exists; try-with-resources closes the Realm opened here before the method
        // continues.
        if (UserIdUtils.isGroupId(uid)) {
            try (Realm realm = RealmHelper.getRealm()) {
                ServerMember mine = realm.where(ServerMember.class)
                        .equalTo("id", ServerMember.joinId(uid, ProfileManager.getInstance().getUid()))
                        .findFirst();
                if (mine != null) {
                    callLog.updateSenderName(mine.getMemberNameRaw());
                }
            }
        }
        callLog.withIncoming(false);
        callLog.withRead(true);
        callLog.updateName(name);
        callLog.updateTimestamp(System.currentTimeMillis());
        // Outgoing entries start in state 102, one of the two states advanceProgressUntil and
        // updateVideoProgress look for.
        callLog.withState(102);
        callLog.withType(type);
        // Each call draws a fresh random UUID, so each outgoing entry gets its own imdnId.
        callLog.withImdnId(UUID.randomUUID().toString());
        callLog.withContent(content);
        return callLog;
    }

    public static CallLog createLog(int logId,
                                    String uid,
                                    String uri,
                                    String name,
                                    int type,
                                    String content,
                                    long ts,
                                    String senderUid,
                                    String senderName,
                                    String imdnId) {
        CallLog callLog = new CallLog();
        // The logId argument goes into msgId, not into the logId primary key.
        callLog.updateMsgId(logId);
        callLog.updateUri(uri);
        callLog.updateUid(uid);
        callLog.withContent(content);
        callLog.withIncoming(true);
        callLog.updateName(name);
        String currentUid = MessageActivity.getCurrentUid();
        // Marked read only when uid equals MessageActivity.getCurrentUid(); TextUtils.equals also
        // treats two nulls as equal.
        callLog.withRead(TextUtils.equals(currentUid, uid));
        callLog.withType(type);
        callLog.updateTimestamp(ts);
        // Received entries start in state 100.
        callLog.withState(100);
        callLog.withImdnId(imdnId);
        callLog.updateSenderUid(senderUid);
        callLog.updateSenderName(senderName);
        return callLog;
    }

    public static void updateMsgIdAsync(int logId, int msgId) {
        // msgId reaches the task as its argument s, while logId is captured by the anonymous
        // class; the realm used inside is inherited from RealmTask.
        TaskRunner.submit(new RealmTask<Integer>("CallLog.setMsgId", msgId) {
            @Override
            protected void execute(Integer s) {
                CallLog callLog = realm.where(CallLog.class).equalTo("logId", logId).findFirst();
                if (callLog == null) {
                    return;
                }
                // A failure in the update or commit cancels the open transaction and is otherwise
                // dropped.
                realm.beginTransaction();
                try {
                    callLog.updateMsgId(s);
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    public static void advanceProgressInBackground(int logId, int progress) {
        // Runs advanceProgressUntil on a new thread and discards its return value; the caller
        // doesn't wait.
        new Thread(() -> {
            CallLog.advanceProgress(logId, progress);
        }).start();
    }

    private static void advanceProgress(int logId, int progress) {
        advanceProgressUntil(logId, progress);
    }

    // Raises the stored progress in steps of 9 every 120 ms while the log is still being sent.
    public static int advanceProgressUntil(int logId, int progress) {
        // The query only matches states 102 and 103; a missing logId or an entry in any other
        // state returns 0 at once, and the Realm is closed on every return.
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog callLog = realm.where(CallLog.class)
                    .equalTo("logId", logId)
                    .in("state", new Integer[]{102, 103})
                    .findFirst();
            if (callLog == null) {
                return 0;
            }

            // Each step adds 9 and is capped at the target: from 10 toward 40 it stores 19, 28, 37
            // and 40, pausing 120 ms after the first three only. The state is re-checked on each
            // pass, and Realm updates the instance when a transaction begins, so a state change
            // committed elsewhere ends the loop.
            while ((callLog.getState() == 102 || callLog.getState() == 103) && callLog.getProgress() < progress) {
                realm.beginTransaction();
                try {
                    callLog.withProgress(Math.min(callLog.getProgress() + 9, progress));
                    realm.commitTransaction();
                } catch (Exception e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    // A failed commit ends the loop, and the method returns the last progress that
                    // was stored.
                    break;
                }
                if (callLog.getProgress() < progress) {
                    try {
                        // An interrupt during the pause is printed and does not stop the loop.
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return callLog.getProgress();
        }
    }

    public static void updateVideoProgress(int logId, int progress, boolean processing, String content) {
        // This unmanaged CallLog only carries logId, progress, processing and content into the
        // task; it is never stored.
        CallLog callLog = new CallLog();
        callLog.updateLogId(logId);
        callLog.withProgress(progress);
        callLog.updateProcessing(processing);
        callLog.withContent(content);
        TaskRunner.submit(new RealmTask<CallLog>("CallLog.updateProgressForVideo", callLog) {
            @Override
            protected void execute(CallLog s) {
                // Matches only an entry in state 102 or 103 whose stored progress is at most the
                // new value, so progress never moves backward. With 60 stored, a new 50 finds
                // nothing and writes nothing, while a new 60 or more updates it.
                CallLog callLog = realm.where(CallLog.class).equalTo("logId", s.getLogId())
                        .in("state", new Integer[]{102, 103})
                        .lessThanOrEqualTo("progress", s.getProgress())
                        .findFirst();
                if (callLog == null) {
                    return;
                }
                realm.beginTransaction();
                try {
                    // Null or empty content keeps the stored content.
                    if (!TextUtils.isEmpty(s.getContent())) {
                        callLog.withContent(s.getContent());
                    }
                    callLog.updateProcessing(s.isProcessing());
                    callLog.withProgress(s.getProgress());
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    public static void updateProgress(int logId, int progress, boolean processing, String... paths) {
        TaskRunner.submit(new RealmTask<Void>("CallLog.updateProgress", null) {
            @Override
            protected void execute(Void s) {
                // Any state except 108 is updated, unlike updateVideoProgress, and progress may go
                // down as well as up.
                CallLog callLog = realm.where(CallLog.class).equalTo("logId", logId).notEqualTo("state", 108).findFirst();
                if (callLog == null) {
                    return;
                }
                realm.beginTransaction();
                try {
                    callLog.withProgress(progress);
                    callLog.updateProcessing(processing);
                    // Only the first path is used, and only when at least one is given.
                    if (paths.length > 0) {
                        try {
                            // The path is stored as a file URI under videoLocalPath in the content
                            // JSON; if content isn't valid JSON, the error is printed and only
                            // progress and processing are committed.
                            JSONObject json = new JSONObject(callLog.getContent());
                            json.put("videoLocalPath", Uri.fromFile(new File(paths[0])).toString());
                            callLog.withContent(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    public boolean isGroupLog() {
        // A null or empty uid counts as not a group before UserIdUtils.isGroupId is asked.
        return !TextUtils.isEmpty(getUid()) && UserIdUtils.isGroupId(getUid());
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    /**
     * Realm doesn't allow changing the primary key of a managed object, so set this only on an
     * unmanaged entry before it is stored.
     */
    public void setLogId(int logId) {
        this.logId = logId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setServerCallId(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setImdnId(String imdnId) {
        this.imdnId = imdnId;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    /**
     * The public getters and toString read through these raw accessors.
     */
    public int getLogIdField() {
        return this.logId;
    }

    public String getServerCallIdField() {
        return this.serverCallId;
    }

    public long getTimestampField() {
        return this.timestamp;
    }

    public boolean getIncomingField() {
        return this.incoming;
    }

    public int getStateField() {
        return this.state;
    }

    public int getTypeField() {
        return this.type;
    }

    public boolean getReadField() {
        return this.read;
    }

    public String getUriField() {
        return this.uri;
    }

    public String getUidField() {
        return this.uid;
    }

    public long getStartTimeField() {
        return this.startTime;
    }

    public long getEndTimeField() {
        return this.endTime;
    }

    public int getReasonField() {
        return this.reason;
    }

    public String getNameField() {
        return this.name;
    }

    public int getMsgIdField() {
        return this.msgId;
    }

    public String getContentField() {
        return this.content;
    }

    public String getSenderUidField() {
        return this.senderUid;
    }

    public String getSenderNameField() {
        return this.senderName;
    }

    public String getImdnIdField() {
        return this.imdnId;
    }

    public String getUserDataField() {
        return this.userData;
    }

    public int getProgressField() {
        return this.progress;
    }

    public boolean getProcessingField() {
        return this.processing;
    }

    /**
     * Static form of isMessageLogType for a bare type code, with the same seven codes: 2, 5, 6, 8,
     * 12, 17 and 18.
     */
    public static boolean isMessageTypeCode(int type) {
        switch (type) {
            case 2:
            case 5:
            case 6:
            case 8:
            case 12:
            case 17:
            case 18:
                return true;
            default:
                return false;
        }
    }
}
