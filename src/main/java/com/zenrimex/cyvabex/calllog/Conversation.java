/*
 * Holds, as a Realm object, one chat or call thread. It keeps the latest entry's call fields
 * (type, state, reason, timing, content, sender) along with per-thread data: unread count, draft,
 * mute and sticky flags, a linked friend or group, a member list and a remark. updateFromCallLog
 * overwrites the entry fields from a new CallLog, and copyConversation builds a new unmanaged
 * instance that also copies the friend and the group. Public getters go through the *Field
 * readers, and the *Value setters go through the plain setters. CallLogUtils reads type, state,
 * reason and duration from this class to build previews.
 */
package com.zenrimex.cyvabex.calllog;

import android.text.TextUtils;

import com.zenrimex.cyvabex.db.FriendEntry;
import com.zenrimex.cyvabex.db.ServerGroup;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * 对话实体（单聊或群聊）
 */
public class Conversation extends RealmObject {
    /**
     * Getters read the fields through the accessor methods rather than directly.
     */
    private String uri;
    /**
     * CallLogUtils passes this uid to UserIdUtils.isGroupId to decide whether previews get a
     * sender prefix.
     */
    private String uid;
    private String name;
    /**
     * 未读数
     */
    private int unreadCount;
    private String serverCallId;
    private long timestamp;
    private boolean incoming;
    /**
     * CallLogUtils treats 0 as none, 2 as hung up, 3 as missed, 4 as talking, 108 as recalled and
     * 200 as blank.
     */
    private int state;
    /**
     * Selects the preview branch in CallLogUtils; for example, 2 is text and 17 is voice.
     */
    private int type;
    private boolean read;
    /**
     * Together with endTime, gives getDuration in milliseconds.
     */
    private long startTime;
    private long endTime;
    /**
     * Read by the status text only when the state is 2.
     */
    private int reason;
    private String content;
    private com.zenrimex.cyvabex.contact2.ServerFriend serverFriend;
    private ServerGroup serverGroup;
    private String draft;
    private String senderUid;
    private String senderName;
    /**
     * Only the value 1 means muted.
     */
    private int mute;

    /**
     * A null log changes nothing. Call fields, content and sender are overwritten even when the
     * log's values are null, but uid and name are replaced only by non-empty values, so the thread
     * keeps its identity. Unread count, read flag, draft, uri, mute, sticky, friend and group are
     * left untouched.
     */
    public void updateFromCallLog(CallLog callLog) {
        if (callLog == null) {
            return;
        }

        setServerCallId(callLog.getServerCallId());
        setTimestampValue(callLog.getTimestamp());
        setIncomingValue(callLog.isIncoming());
        setStateValue(callLog.getState());
        setTypeValue(callLog.getType());
        setStartTimeValue(callLog.getStartTime());
        setEndTimeValue(callLog.getEndTime());
        setReasonValue(callLog.getReason());
        setContentValue(callLog.getContent());
        setSenderUidValue(callLog.getSenderUid());
        setSenderNameValue(callLog.getSenderName());
        if (!TextUtils.isEmpty(callLog.getUid())) {
            setUidValue(callLog.getUid());
        }
        if (!TextUtils.isEmpty(callLog.getName())) {
            setNameValue(callLog.getName());
        }
    }

    public String getUri() {
        return getUriField();
    }

    public void setUriValue(String uri) {
        setUri(uri);
    }

    public String getUid() {
        return getUidField();
    }

    public void setUidValue(String uid) {
        setUid(uid);
    }

    public String getName() {
        return getNameField();
    }

    public void setNameValue(String name) {
        setName(name);
    }

    public int getUnreadCount() {
        return getUnreadCountField();
    }

    public void setUnreadCountValue(int unreadCount) {
        setUnreadCount(unreadCount);
    }

    public void setServerCallId(String serverCallId) {
        setServerCallIdField(serverCallId);
    }

    public long getTimestamp() {
        return getTimestampField();
    }

    public void setTimestampValue(long timestamp) {
        setTimestamp(timestamp);
    }

    public boolean isIncoming() {
        return getIncomingField();
    }

    public void setIncomingValue(boolean incoming) {
        setIncoming(incoming);
    }

    public int getState() {
        return getStateField();
    }

    public void setStateValue(int state) {
        setState(state);
    }

    public int getType() {
        return getTypeField();
    }

    public void setTypeValue(int type) {
        setType(type);
    }

    public boolean isRead() {
        return getReadField();
    }

    public void setReadValue(boolean read) {
        setRead(read);
    }

    public long getStartTime() {
        return getStartTimeField();
    }

    public void setStartTimeValue(long startTime) {
        setStartTime(startTime);
    }

    public long getEndTime() {
        return getEndTimeField();
    }

    public void setEndTimeValue(long endTime) {
        setEndTime(endTime);
    }

    public int getReason() {
        return getReasonField();
    }

    public void setReasonValue(int reason) {
        setReason(reason);
    }

    public String getContent() {
        return getContentField();
    }

    public void setContentValue(String content) {
        setContentField(content);
    }

    public com.zenrimex.cyvabex.contact2.ServerFriend getServerFriend() {
        return getServerFriendField();
    }

    public void setServerFriendValue(com.zenrimex.cyvabex.contact2.ServerFriend serverFriend) {
        this.setServerFriend(serverFriend);
    }

    public ServerGroup getServerGroup() {
        return getServerGroupField();
    }

    public void setServerGroupValue(ServerGroup serverGroup) {
        setServerGroup(serverGroup);
    }

    /**
     * endTime minus startTime; for example, 1000 and 62500 give 61500.
     */
    public long getDuration() {
        return getEndTime() - getStartTime();
    }

    public String getDraft() {
        return getDraftField();
    }

    public void setDraftValue(String draft) {
        setDraft(draft);
    }

    /**
     * Any mute value other than 1, including 0 or 2, counts as not muted.
     */
    public boolean isMuted() {
        return getMuteField() == 1;
    }

    public void setMuteValue(int mute) {
        setMute(mute);
    }

    private int sticky;

    public void setStickyValue(int sticky) {
        this.setSticky(sticky);
    }

    /**
     * As with mute, only the value 1 counts as sticky.
     */
    public boolean isSticky() {
        return getStickyField() == 1;
    }

    /**
     * CallLogUtils returns an empty status text for conversations in this state.
     */
    public boolean isStateNone() {
        return getState() == 0;
    }

    public boolean isTypeOne() {
        return getType() == 1;
    }

    public String getSenderUid() {
        return getSenderUidField();
    }

    public void setSenderUidValue(String senderUid) {
        setSenderUid(senderUid);
    }

    public String getSenderName() {
        return getSenderNameField();
    }

    public void setSenderNameValue(String senderName) {
        setSenderName(senderName);
    }

    /**
     * The constructor sets members to null, so this returns null until setMembers is called.
     */
    public RealmList<FriendEntry> getMemberList() {
        return getMembers();
    }

    /**
     * Returns null when no friend is linked.
     */
    public String getAvatarSmall() {
        return getServerFriendField() == null ? null : getServerFriendField().getThumbnailUrl();
    }

    public String getAvatarLarge() {
        return getServerFriendField() == null ? null : getServerFriendField().getAvatarUrl();
    }

    /**
     * A linked friend's display name is used even when it is empty; the stored name is used only
     * when there is no friend.
     */
    public String getDisplayName() {
        return (getServerFriendField() == null ? getNameField() : getServerFriendField().getDisplayName());
    }

    @Override
    public String toString() {
        // Lists every persisted field except members and remark.
        return "Conversation{" +
                "uri='" + getUriField() + '\'' +
                ", uid='" + getUidField() + '\'' +
                ", name='" + getNameField() + '\'' +
                ", unreadCount=" + getUnreadCountField() +
                ", serverCallId='" + getServerCallIdField() + '\'' +
                ", timestamp=" + getTimestampField() +
                ", incoming=" + getIncomingField() +
                ", state=" + getStateField() +
                ", type=" + getTypeField() +
                ", read=" + getReadField() +
                ", startTime=" + getStartTimeField() +
                ", endTime=" + getEndTimeField() +
                ", reason=" + getReasonField() +
                ", content='" + getContentField() + '\'' +
                ", serverFriend=" + getServerFriendField() +
                ", serverGroup=" + getServerGroupField() +
                ", draft='" + getDraftField() + '\'' +
                ", senderUid='" + getSenderUidField() + '\'' +
                ", senderName='" + getSenderNameField() + '\'' +
                ", mute='" + getMuteField() + '\'' +
                ", sticky='" + getStickyField() + '\'' +
                '}';
    }

    /**
     * Copies the scalar fields one by one. The friend is copied through copy(), and the group is
     * copied with its member list replaced by the sorted list. The members field is not copied and
     * stays null from the constructor.
     */
    public Conversation copyConversation() {
        Conversation conversation = new Conversation();
        conversation.setUriValue(getUriField());
        conversation.setUidValue(getUidField());
        conversation.setNameValue(getNameField());
        conversation.setUnreadCountValue(getUnreadCountField());
        conversation.setServerCallId(getServerCallIdField());
        conversation.setTimestampValue(getTimestampField());
        conversation.setIncomingValue(getIncomingField());
        conversation.setStateValue(getStateField());
        conversation.setTypeValue(getTypeField());
        conversation.setReadValue(getReadField());
        conversation.setStartTimeValue(getStartTimeField());
        conversation.setEndTimeValue(getEndTimeField());
        conversation.setReasonValue(getReasonField());
        conversation.setContentValue(getContentField());
        conversation.setDraftValue(getDraftField());
        conversation.setSenderUidValue(getSenderUidField());
        conversation.setSenderNameValue(getSenderNameField());
        // A null friend or group stays null in the copy.
        if (getServerFriendField() != null) {
            conversation.setServerFriendValue(getServerFriendField().copy());
        }
        conversation.setMuteValue(getMuteField());
        conversation.setStickyValue(getStickyField());
        if (getServerGroupField() != null) {
            // The chained call passes setMemberList's return value on as the group to store.
            conversation.setServerGroupValue(getServerGroupField().copy().setMemberList(getServerGroupField().getMemberListSorted()));
        }
        // The remark is copied as well, even though updateFromCallLog never sets it.
        conversation.setRemark(remark);
        return conversation;
    }

    /**
     * Set only through setRemark and copyConversation.
     */
    private String remark;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * type starts at -1 so a fresh conversation matches no preview branch, and remark starts empty
     * rather than null.
     */
    public Conversation() {
        setType(-1);
        remark = "";
        // Leaves the member list empty as null, so callers of getMemberList must handle null.
        setMembers(null);
    }

    public String getUriField() {
        return uri;
    }

    public String getUidField() {
        return uid;
    }

    public String getNameField() {
        return name;
    }

    public int getUnreadCountField() {
        return unreadCount;
    }

    public String getServerCallIdField() {
        return serverCallId;
    }

    public long getTimestampField() {
        return timestamp;
    }

    public boolean getIncomingField() {
        return incoming;
    }

    public int getStateField() {
        return state;
    }

    public int getTypeField() {
        return type;
    }

    public boolean getReadField() {
        return read;
    }

    public long getStartTimeField() {
        return startTime;
    }

    public long getEndTimeField() {
        return endTime;
    }

    public int getReasonField() {
        return reason;
    }

    public String getContentField() {
        return content;
    }

    public com.zenrimex.cyvabex.contact2.ServerFriend getServerFriendField() {
        return serverFriend;
    }

    public ServerGroup getServerGroupField() {
        return serverGroup;
    }

    public String getDraftField() {
        return draft;
    }

    public String getSenderUidField() {
        return senderUid;
    }

    public String getSenderNameField() {
        return senderName;
    }

    public int getMuteField() {
        return mute;
    }

    public int getStickyField() {
        return sticky;
    }

    private RealmList<FriendEntry> members;

    public RealmList<FriendEntry> getMembers() {
        return members;
    }

    public void setMembers(RealmList<FriendEntry> members) {
        this.members = members;
    }

    public void setServerGroup(ServerGroup serverGroup) {
        this.serverGroup = serverGroup;
    }

    public void setServerFriend(com.zenrimex.cyvabex.contact2.ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSticky(int sticky) {
        this.sticky = sticky;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerCallIdField(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    public void setContentField(String content) {
        this.content = content;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
