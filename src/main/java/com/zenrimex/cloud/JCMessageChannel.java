package com.zenrimex.cloud;

import java.util.Map;

/**
 * One-to-one and group messages outside calls: send texts and files, report their send state and
 * the messages received to the callbacks.
 */
public abstract class JCMessageChannel {

    /** Folder where received thumbnails are written. */
    protected String thumbDir;

    protected abstract void destroyObj();

    public abstract JCMessageChannelItem sendMessage(int type, String userId, String messageType, String content,
                                                     Map<String, String> extraParams);

    public abstract JCMessageChannelItem sendFile(int type, String userId, String messageType, String fileUri,
                                                  String thumbPath, int fileSize, int duration,
                                                  Map<String, String> extraParams);

    protected abstract void addCallback(JCMessageChannelCallback callback);

    protected abstract void removeCallback(JCMessageChannelCallback callback);
}
