/*
 * Holds a friend's profile as plain fields with getters only; nothing in the class assigns them,
 * so each keeps whatever the JSON reader filled in. Fields the reader left unset stay null for
 * strings and 0 for numbers.
 */
package com.zenrimex.cyvabex.info;

/**
 * A friend's profile as the server reports it; ServerFriend.fillFrom copies it into the stored
 * record. Read from JSON, so the fields carry the server's names.
 */
public class FriendInfo {
    /**
     * The getters return these fields as stored, with no defaults put in place of missing values,
     * so callers must handle null strings.
     */
    private String nickName;
    private String thumbnailUrl;
    private String avatarUrl;
    private String version;
    /**
     * These int fields are kept as raw numbers; their meaning is left to the code that reads them.
     */
    private int onlineState;
    private int flag;
    private int visibility;
    private long expireTime;
    private String verifiedFlag;
    private long lastSeenTime;
    private String packageName;
    private String outPhone;
    private String parentPhone;

    public String getNickName() {
        return nickName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getVersion() {
        return version;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public int getFlag() {
        return flag;
    }

    public int getVisibility() {
        return visibility;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getVerifiedFlag() {
        return verifiedFlag;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOutPhone() {
        return outPhone;
    }

    public String getParentPhone() {
        return parentPhone;
    }
}
