package com.zenrimex.cyvabex.calllog;

import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.ServerFriend;

import io.realm.RealmObject;

public class CallConversation2 extends RealmObject
{
    private String uri;
    private String uid;
    private String name;
    private int unreadCount;

    private long timestamp;
    private long startTime;
    private long endTime;
    private boolean incoming;
    private int state;
    private int type;
    private int reason;

    private boolean read;
    private String content;
    private String lastMessage;
    private ServerFriend contact;

    private String tag;

    public CallConversation2()
    {
    }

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
        if (!TextUtils.isEmpty(log.getUid()))
        {
            setUid(log.getUid());
        }
        if (!TextUtils.isEmpty(log.getName()))
        {
            setName(log.getName());
        }
    }

    public String getUri()
    {
        return f();
    }

    public void setUri(String uri)
    {
        setUriField(uri);
    }

    public String getUid()
    {
        return g();
    }

    public void setUid(String uid)
    {
        setUidField(uid);
    }

    public String getName()
    {
        return h();
    }

    public void setName(String name)
    {
        setNameField(name);
    }

    public int getUnreadCount()
    {
        return i();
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
        return t();
    }

    public void setContact(ServerFriend contact)
    {
        setContactField(contact);
    }

    public void setTag(String tag)
    {
        setTagField(tag);
    }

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

    public String f()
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

    public String g()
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

    public String h()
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

    public int i()
    {
        return unreadCount;
    }

    public void setNameField(String name)
    {
        this.name = name;
    }

    public String j()
    {
        return lastMessage;
    }

    public void setLastMessageField(String lastMessage)
    {
        this.lastMessage = lastMessage;
    }

    public long k()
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

    public boolean l()
    {
        return incoming;
    }

    public int m()
    {
        return state;
    }

    public int n()
    {
        return type;
    }

    public boolean o()
    {
        return read;
    }

    public long p()
    {
        return startTime;
    }

    public long q()
    {
        return endTime;
    }

    public int r()
    {
        return reason;
    }

    public String s()
    {
        return content;
    }

    public ServerFriend t()
    {
        return contact;
    }

    public String u()
    {
        return tag;
    }
}
