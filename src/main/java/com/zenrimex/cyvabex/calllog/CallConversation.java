package com.zenrimex.cyvabex.calllog;

import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.RealmObject;

/**
 * One row of the calls tab: the latest call with one peer (by uid), its unread count and the
 * linked server friend. Kept up to date from the call logs by CallConversationHelper.
 */
public class CallConversation extends RealmObject implements CallRecord {

    private String uri;
    private String uid;
    private String name;
    private int unreadCount;
    private String serverCallId;
    private long timestamp;
    private boolean incoming;
    private int state;
    private int type;
    private boolean read;
    private long startTime;
    private long endTime;
    private int reason;
    private String content;
    private String senderName;
    private ServerFriend serverFriend;

    public CallConversation() {
    }

    /**
     * Copies the latest log's fields. uid and name are only overwritten by non-empty values; uri,
     * the unread count and the linked friend are left as they are.
     */
    public void copyFrom(CallLog log) {
        if (log == null) {
            return;
        }
        serverCallId = log.getServerCallId();
        timestamp = log.getTimestamp();
        incoming = log.isIncoming();
        state = log.getState();
        type = log.getType();
        read = log.isRead();
        startTime = log.getStartTime();
        endTime = log.getEndTime();
        reason = log.getReason();
        content = log.getContent();
        senderName = log.getSenderName();
        if (!TextUtils.isEmpty(log.getUid())) {
            uid = log.getUid();
        }
        if (!TextUtils.isEmpty(log.getName())) {
            name = log.getName();
        }
    }

    @Override
    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getServerCallId() {
        return serverCallId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getReason() {
        return reason;
    }

    public String getContent() {
        return content;
    }

    public String getSenderName() {
        return senderName;
    }

    public ServerFriend getContact() {
        return serverFriend;
    }

    public void setContact(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    /**
     * The milliseconds between start and end; zero while neither is set.
     */
    public long getDuration() {
        return endTime - startTime;
    }

    /**
     * Type 100 is a call to a phone number; the others are app calls.
     */
    public int getStatus() {
        return type;
    }

    /**
     * Type 1 is a video call, so calling back from the row calls with video.
     */
    public boolean isCompleted() {
        return type == 1;
    }

    /**
     * State 3 is an incoming call that was not answered.
     */
    public boolean isMissed() {
        return state == 3;
    }

    /**
     * The status text methods render state 0 as no status.
     */
    public boolean isStateNone() {
        return state == 0;
    }

    /**
     * Rows of a real peer open the info card; a row without a uid or of a system uid does not.
     */
    public boolean isSelectable() {
        return !TextUtils.isEmpty(uid) && !UserIdUtils.isSystemUid(uid);
    }

    /**
     * Prefers the linked friend's display name and falls back to the stored name.
     */
    public String getDisplayName() {
        return serverFriend == null ? name : serverFriend.getDisplayName();
    }

    /**
     * The small avatar url of the linked friend.
     */
    public String getContactThumbnailUrl() {
        return serverFriend == null ? null : serverFriend.getThumbnailUrl();
    }

    /**
     * The large avatar url of the linked friend.
     */
    public String getContactAvatarUrl() {
        return serverFriend == null ? null : serverFriend.getAvatarUrl();
    }

    @Override
    public String getAvatarSmall() {
        return getContactThumbnailUrl();
    }

    @Override
    public String getAvatarLarge() {
        return getContactAvatarUrl();
    }

    @Override
    public String toString() {
        return "CallConversation{uri:" + uri + ",uid:" + uid + ",name:" + name + ",unreadCount:" + unreadCount + "}";
    }
}
