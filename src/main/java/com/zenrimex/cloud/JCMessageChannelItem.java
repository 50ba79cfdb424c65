package com.zenrimex.cloud;

import java.util.Map;

/**
 * One message of the message channel. type 0 one-to-one, 1 group; direction 0 sent, 1 received.
 */
public class JCMessageChannelItem {

    public String messageId;
    public int type;
    public int direction;
    public int state;
    public String userId;
    public String groupId;
    public String displayName;
    public String messageType;
    public String text;
    public String fileUri;
    public String thumbPath;
    public int fileSize;
    public int duration;
    public Map<String, String> extraParams;
    public long time;
    public long sentTime;
}
