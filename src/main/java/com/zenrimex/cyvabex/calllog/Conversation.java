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
    private String uid;
    private String name;
    /**
     * 未读数
     */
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
    private com.zenrimex.cyvabex.contact2.ServerFriend serverFriend;
    private ServerGroup serverGroup;
    private String draft;
    private String senderUid;
    private String senderName;
    private int mute;

    /**
     * Copies the latest log's fields into this conversation. uid and name are overwritten only
     * when the log has a non-empty value, so an existing one is kept. uri, unread count, read
     * flag, draft, mute, sticky and the linked friend or group are left untouched.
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
        return D();
    }

    public void setUriValue(String uri) {
        setUri(uri);
    }

    public String getUid() {
        return E();
    }

    public void setUidValue(String uid) {
        setUid(uid);
    }

    public String getName() {
        return F();
    }

    public void setNameValue(String name) {
        setName(name);
    }

    public int getUnreadCount() {
        return G();
    }

    public void setUnreadCountValue(int unreadCount) {
        setUnreadCount(unreadCount);
    }

    public void setServerCallId(String serverCallId) {
        setServerCallIdField(serverCallId);
    }

    public long getTimestamp() {
        return I();
    }

    public void setTimestampValue(long timestamp) {
        setTimestamp(timestamp);
    }

    public boolean isIncoming() {
        return J();
    }

    public void setIncomingValue(boolean incoming) {
        setIncoming(incoming);
    }

    public int getState() {
        return K();
    }

    public void setStateValue(int state) {
        setState(state);
    }

    public int getType() {
        return L();
    }

    public void setTypeValue(int type) {
        setType(type);
    }

    public boolean isRead() {
        return M();
    }

    public void setReadValue(boolean read) {
        setRead(read);
    }

    public long getStartTime() {
        return N();
    }

    public void setStartTimeValue(long startTime) {
        setStartTime(startTime);
    }

    public long getEndTime() {
        return O();
    }

    public void setEndTimeValue(long endTime) {
        setEndTime(endTime);
    }

    public int getReason() {
        return P();
    }

    public void setReasonValue(int reason) {
        setReason(reason);
    }

    public String getContent() {
        return Q();
    }

    public void setContentValue(String content) {
        setContentField(content);
    }

    public com.zenrimex.cyvabex.contact2.ServerFriend getServerFriend() {
        return R();
    }

    public void setServerFriendValue(com.zenrimex.cyvabex.contact2.ServerFriend serverFriend) {
        this.setServerFriend(serverFriend);
    }

    public ServerGroup getServerGroup() {
        return S();
    }

    public void setServerGroupValue(ServerGroup serverGroup) {
        setServerGroup(serverGroup);
    }

    /**
     * Gives the milliseconds between start and end; callers divide by 1000 to get seconds. It is
     * zero when neither time has been set.
     */
    public long getDuration() {
        return getEndTime() - getStartTime();
    }

    public String getDraft() {
        return T();
    }

    public void setDraftValue(String draft) {
        setDraft(draft);
    }

    /**
     * Only the value 1 counts as muted; 0 and every other value do not.
     */
    public boolean isMuted() {
        return W() == 1;
    }

    public void setMuteValue(int mute) {
        setMute(mute);
    }

    private int sticky;

    public void setStickyValue(int sticky) {
        this.setSticky(sticky);
    }

    /**
     * Only the value 1 counts as sticky.
     */
    public boolean isSticky() {
        return X() == 1;
    }

    /**
     * The status text methods treat state 0 as having no status and render it as an empty string.
     */
    public boolean isStateNone() {
        return getState() == 0;
    }

    public boolean isTypeOne() {
        return getType() == 1;
    }

    public String getSenderUid() {
        return U();
    }

    public void setSenderUidValue(String senderUid) {
        setSenderUid(senderUid);
    }

    public String getSenderName() {
        return V();
    }

    public void setSenderNameValue(String senderName) {
        setSenderName(senderName);
    }

    public RealmList<FriendEntry> getMemberList() {
        return getMembers();
    }

    public String getAvatarSmall() {
        return R() == null ? null : R().getThumbnailUrl();
    }

    public String getAvatarLarge() {
        return R() == null ? null : R().getAvatarUrl();
    }

    /**
     * Prefers the linked server friend's display name and falls back to the stored name when no
     * friend is linked.
     */
    public String getDisplayName() {
        return (R() == null ? F() : R().getDisplayName());
    }

    @Override
    public String toString() {
        return "Conversation{" +
                "uri='" + D() + '\'' +
                ", uid='" + E() + '\'' +
                ", name='" + F() + '\'' +
                ", unreadCount=" + G() +
                ", serverCallId='" + H() + '\'' +
                ", timestamp=" + I() +
                ", incoming=" + J() +
                ", state=" + K() +
                ", type=" + L() +
                ", read=" + M() +
                ", startTime=" + N() +
                ", endTime=" + O() +
                ", reason=" + P() +
                ", content='" + Q() + '\'' +
                ", serverFriend=" + R() +
                ", serverGroup=" + S() +
                ", draft='" + T() + '\'' +
                ", senderUid='" + U() + '\'' +
                ", senderName='" + V() + '\'' +
                ", mute='" + W() + '\'' +
                ", sticky='" + X() + '\'' +
                '}';
    }

    /**
     * Builds a new, unmanaged Conversation from the current values. The linked friend and group
     * are duplicated with copy() rather than shared, and the group copy gets its member list in
     * sorted order. remark is read from the field directly, not through an accessor.
     */
    public Conversation copyConversation() {
        Conversation conversation = new Conversation();
        conversation.setUriValue(D());
        conversation.setUidValue(E());
        conversation.setNameValue(F());
        conversation.setUnreadCountValue(G());
        conversation.setServerCallId(H());
        conversation.setTimestampValue(I());
        conversation.setIncomingValue(J());
        conversation.setStateValue(K());
        conversation.setTypeValue(L());
        conversation.setReadValue(M());
        conversation.setStartTimeValue(N());
        conversation.setEndTimeValue(O());
        conversation.setReasonValue(P());
        conversation.setContentValue(Q());
        conversation.setDraftValue(T());
        conversation.setSenderUidValue(U());
        conversation.setSenderNameValue(V());
        if (R() != null) {
            conversation.setServerFriendValue(R().copy());
        }
        conversation.setMuteValue(W());
        conversation.setStickyValue(X());
        if (S() != null) {
            conversation.setServerGroupValue(S().copy().setMemberList(S().getMemberListSorted()));
        }
        conversation.setRemark(remark);
        return conversation;
    }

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
        setMembers(null);
    }

    public String D() {
        return uri;
    }

    public String E() {
        return uid;
    }

    public String F() {
        return name;
    }

    public int G() {
        return unreadCount;
    }

    public String H() {
        return serverCallId;
    }

    public long I() {
        return timestamp;
    }

    public boolean J() {
        return incoming;
    }

    public int K() {
        return state;
    }

    public int L() {
        return type;
    }

    public boolean M() {
        return read;
    }

    public long N() {
        return startTime;
    }

    public long O() {
        return endTime;
    }

    public int P() {
        return reason;
    }

    public String Q() {
        return content;
    }

    public com.zenrimex.cyvabex.contact2.ServerFriend R() {
        return serverFriend;
    }

    public ServerGroup S() {
        return serverGroup;
    }

    public String T() {
        return draft;
    }

    public String U() {
        return senderUid;
    }

    public String V() {
        return senderName;
    }

    public int W() {
        return mute;
    }

    public int X() {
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
