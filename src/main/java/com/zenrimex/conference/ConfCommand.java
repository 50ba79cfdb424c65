package com.zenrimex.conference;

import java.util.List;

/**
 * A conference command as the client reports it: commandType says which of the parts is set.
 */
public class ConfCommand {

    public int commandType;
    public MuteInfo mute;
    public RoleInfo role;
    public ChairmanInfo chairman;
    public HandsUpInfo handsUp;
    public LockChanges lockChanges;
    public LockState lockState;
    public VolumeInfo volume;

    /** A member muted or unmuted (uri), or all members (no uri); flag marks a request. */
    public static class MuteInfo {
        public String uri;
        public boolean muted;
        public boolean flag;
    }

    /** The new role of the members (uris); code and flag as the request carried them. */
    public static class RoleInfo {
        public List<String> uris;
        public int role;
        public int code;
        public boolean flag;
    }

    public static class ChairmanInfo {
        public String newUri;
        public String previousUri;
    }

    public static class HandsUpInfo {
        public List<String> handsUpUris;
        public List<String> handsDownUris;
    }

    public static class LockChanges {
        public List<String> lockedUris;
        public List<String> unlockedUris;
    }

    public static class LockState {
        public boolean locked;
    }

    public static class VolumeInfo {
        public int value;
    }
}
