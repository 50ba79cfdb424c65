/*
 * Realm-persisted record of a call conversation with one peer, holding the details of the most
 * recently applied call, an unread counter and a link to a ServerFriend contact. copyFrom
 * overwrites the call details from a CallLog. CallConversationQueries finds rows by uid, raises
 * unreadCount and sets contact. Each public accessor forwards to a matching *Field method that
 * reads or writes the backing field.
 */
package com.zenrimex.cyvabex.calllog;

import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.ServerFriend;

import io.realm.RealmObject;

public class CallConversation2 extends RealmObject
{
    private String uri;
    /**
     * Matched by name in CallConversationQueries.findByUid, so renaming this field also means
     * changing that query string. copyFrom never replaces it with an empty value.
     */
    private String uid;
    private String name;
    /**
     * CallConversationQueries.incrementUnread raises this by one for each unread log.
     * queryReadConversations selects only rows where it is 0.
     */
    private int unreadCount;

    /**
     * Sort key, newest first, for queryReadConversations; copied from CallLog.getTimestamp.
     */
    private long timestamp;
    private long startTime;
    private long endTime;
    private boolean incoming;
    private int state;
    /**
     * Copied unchanged from CallLog.getType; applyOutgoing touches a conversation only for logs
     * whose type is 100.
     */
    private int type;
    private int reason;

    private boolean read;
    private String content;
    /**
     * copyFrom fills this with the log's server call id.
     */
    private String lastMessage;
    /**
     * Set by CallConversationQueries.applyLog to the relation returned by
     * BuddyRelationSync.findOrCreateRelation.
     */
    private ServerFriend contact;

    /**
     * copyFrom fills this with the log's sender name.
     */
    private String tag;

    /**
     * Realm needs a public no-argument constructor to create instances.
     * CallConversationQueries.findOrCreate also builds an unmanaged instance with it before
     * calling copyToRealm.
     */
    public CallConversation2()
    {
    }

    /**
     * Copies call details from a CallLog and ignores a null log. On a managed object each setter
     * writes to the database, so this must run inside a Realm write transaction, as it does under
     * recordOutgoing.
     */
    public void copyFrom(CallLog log)
    {
        if (log == null) return;
        setLastMessage(log.getServerCallId());
        setTimestamp(log.getTimestamp());
        setIncoming(log.isIncoming());
        setState(log.getState());
        setType(log.getType());
        setRead(log.isRead());
        setStartTime(log.getStartTime());
        setEndTime(log.getEndTime());
        setReason(log.getReason());
        setContent(log.getContent());
        setTag(log.getSenderName());
        // uid and name are replaced only by non-empty values, so a log without them keeps the
        // conversation's existing identity and display name. uri is never changed here.
        if (!TextUtils.isEmpty(log.getUid()))
        {
            setUid(log.getUid());
        }
        if (!TextUtils.isEmpty(log.getName()))
        {
            setName(log.getName());
        }
    }

    /**
     * Public getters exist only for uri, uid, name, unreadCount and contact; the other fields are
     * read through their *Field getters.
     */
    public String getUri()
    {
        return getUriField();
    }

    public void setUri(String uri)
    {
        setUriField(uri);
    }

    public String getUid()
    {
        return getUidField();
    }

    public void setUid(String uid)
    {
        setUidField(uid);
    }

    public String getName()
    {
        return getNameField();
    }

    public void setName(String name)
    {
        setNameField(name);
    }

    public int getUnreadCount()
    {
        return getUnreadCountField();
    }

    public void setUnreadCount(int unreadCount)
    {
        setUnreadCountField(unreadCount);
    }

    public void setTimestamp(long timestamp)
    {
        setTimestampField(timestamp);
    }

    public void setStartTime(long startTime)
    {
        setStartTimeField(startTime);
    }

    public void setEndTime(long endTime)
    {
        setEndTimeField(endTime);
    }

    public void setIncoming(boolean incoming)
    {
        setIncomingField(incoming);
    }

    public void setState(int state)
    {
        setStateField(state);
    }

    public void setType(int type)
    {
        setTypeField(type);
    }

    public void setReason(int reason)
    {
        setReasonField(reason);
    }

    public void setRead(boolean read)
    {
        setReadField(read);
    }

    public void setContent(String content)
    {
        setContentField(content);
    }

    public void setLastMessage(String lastMessage)
    {
        setLastMessageField(lastMessage);
    }

    public ServerFriend getContact()
    {
        return getContactField();
    }

    public void setContact(ServerFriend contact)
    {
        setContactField(contact);
    }

    public void setTag(String tag)
    {
        setTagField(tag);
    }

    /**
     * Lists only uri, uid, name and unreadCount, each followed by a comma, e.g.
     * CallConversation{uri:a,uid:b,name:c,unreadCount:2,}.
     */
    @Override
    public String toString()
    {
        return "CallConversation{" +
               "uri:" + getUri() + "," +
               "uid:" + getUid() + "," +
               "name:" + getName() + "," +
               "unreadCount:" + getUnreadCount() + "," +
               '}';
    }

    public void setContactField(ServerFriend contact)
    {
        this.contact = contact;
    }

    public void setIncomingField(boolean incoming)
    {
        this.incoming = incoming;
    }

    public void setTimestampField(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setReadField(boolean read)
    {
        this.read = read;
    }

    public void setUnreadCountField(int unreadCount)
    {
        this.unreadCount = unreadCount;
    }

    public void setStartTimeField(long startTime)
    {
        this.startTime = startTime;
    }

    public String getUriField()
    {
        return uri;
    }

    public void setStateField(int state)
    {
        this.state = state;
    }

    public void setEndTimeField(long endTime)
    {
        this.endTime = endTime;
    }

    public String getUidField()
    {
        return uid;
    }

    public void setTypeField(int type)
    {
        this.type = type;
    }

    public void setUriField(String uri)
    {
        this.uri = uri;
    }

    public String getNameField()
    {
        return name;
    }

    public void setReasonField(int reason)
    {
        this.reason = reason;
    }

    public void setUidField(String uid)
    {
        this.uid = uid;
    }

    public int getUnreadCountField()
    {
        return unreadCount;
    }

    public void setNameField(String name)
    {
        this.name = name;
    }

    public String getLastMessageField()
    {
        return lastMessage;
    }

    public void setLastMessageField(String lastMessage)
    {
        this.lastMessage = lastMessage;
    }

    public long getTimestampField()
    {
        return timestamp;
    }

    public void setContentField(String content)
    {
        this.content = content;
    }

    public void setTagField(String tag)
    {
        this.tag = tag;
    }

    public boolean getIncomingField()
    {
        return incoming;
    }

    public int getStateField()
    {
        return state;
    }

    public int getTypeField()
    {
        return type;
    }

    public boolean getReadField()
    {
        return read;
    }

    public long getStartTimeField()
    {
        return startTime;
    }

    public long getEndTimeField()
    {
        return endTime;
    }

    public int getReasonField()
    {
        return reason;
    }

    public String getContentField()
    {
        return content;
    }

    public ServerFriend getContactField()
    {
        return contact;
    }

    public String getTagField()
    {
        return tag;
    }
}
