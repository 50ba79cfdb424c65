/*
 * Groups plain data holders for conference messages, results, settings and log entries. Nearly all
 * of them are bare field containers. ConfSettings alone has logic: applyConfig merges a string map
 * of options into its fields and recomputes the web-casting URI.
 */
package com.zenrimex.conference;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ConfMessages {



    public static class ConfResponse {
        public boolean ok;
    }

    public static class ConfStateMsg {
        public String confId;
        public String state;
        public boolean recording;
    }

    public static class ConfResultMsg {
        int code;
        String reason;
        String detail;
    }

    public static class ConfIdMsg {
        String confId;
        long time;
    }

    static class ConfTitleHolder {
        String name;
    }

    public static class ConfListMsg {
        boolean hasChairman;

        int type;

        long startTime;

        public static class ConfListItem {
            public String identity;
            public String name;
            public String expand;
        }

        List<String> members = new ArrayList<>();
        List<ConfListItem> items = new ArrayList<>();
    }

    public static class ConfTimeMsg {
        boolean enabled;
        long time;
    }

    public static class ConfDurationMsg {
        int type;
        long time;
    }

    /**
     * Defaults hold until applyConfig overrides them. Each call changes only the keys present in
     * its map, so values from earlier calls persist.
     */
    public static class ConfSettings {
        int type;

        String uuid;
        String confId;

        String confExpand;
        String partExpand;
        public String partDisplayName;

        public boolean partUploadAudio;
        public boolean partUploadVideo;

        public boolean audioOnly;
        public int mediaType;

        public int defaultMemberRole = 0;
        public int capacity = 8;
        public int maxSender = 16;
        public String password = "123456";
        public int maxResolution = 0;
        public String cdnUri;
        public String recordParam;
        public String webCastingUri;
        public String confMoreInfo;
        public String confTitle;
        public int maxVideoCount = 7;
        public boolean videoSquare;
        public boolean smoothMode;
        public boolean confCloseWhenAlone;

        /**
         * Does nothing for a null map. Numbers are parsed with Integer.valueOf, so a non-numeric
         * value throws NumberFormatException out of this method after earlier keys have already
         * been applied.
         */
        protected void applyConfig(Map<String, String> config) {
            if (null == config) {
                return;
            }

            if (config.containsKey("title")) {
                confTitle = config.get("title");
                Logger.info("setConfig", "title:%s", confTitle);
            }

            if (config.containsKey("password")) {
                password = config.get("password");
                // Only a mask is logged, never the password value.
                Logger.info("setConfig", "password:%s", "******");
            }

            if (config.containsKey("confExpand")) {
                confExpand = config.get("confExpand");
                Logger.info("setConfig", "confExpand:%s", confExpand);
            }

            if (config.containsKey("capacity")) {
                String capacityValue = config.get("capacity");
                int capacity = Integer.valueOf(capacityValue);
                Logger.info("setConfig", "capacity:%d", capacity);
                // A zero or negative capacity is ignored and the previous value kept; maxSender
                // below follows the same rule.
                if (capacity > 0) {
                    this.capacity = capacity;
                }
            }

            if (config.containsKey("maxSender")) {
                String maxSenderValue = config.get("maxSender");
                int maxSender = Integer.valueOf(maxSenderValue);
                Logger.info("setConfig", "maxSender:%d", maxSender);
                if (maxSender > 0) {
                    this.maxSender = maxSender;
                }
            }

            if (config.containsKey("maxResolution")) {
                String maxResolutionValue = config.get("maxResolution");
                int maxResolution = Integer.valueOf(maxResolutionValue);
                // Only 1 or 2 is accepted; any other value leaves maxResolution unchanged, so the
                // default 0 remains unless a valid value arrives.
                if (maxResolution > 0 && maxResolution <= 2) {
                    this.maxResolution = maxResolution;
                }
            }

            if (config.containsKey("VideoSquare")) {
                // Only the exact string "1" turns a flag on; any other value, including null,
                // turns it off, and the flag keys below work the same way. Keys are matched
                // case-sensitively, so this one must be spelled VideoSquare.
                videoSquare = TextUtils.equals(config.get("VideoSquare"), "1");
            }

            if(config.containsKey("SmoothMode")){
                smoothMode = TextUtils.equals(config.get("SmoothMode"),"1");
            }

            if (config.containsKey("ConfCloseWhenAlone")) {
                confCloseWhenAlone = TextUtils.equals(config.get("ConfCloseWhenAlone"), "1");
            }

            if (config.containsKey("ConfMoreInfo")) {
                confMoreInfo = config.get("ConfMoreInfo");
                Logger.info("setConfig", "confMoreInfo:%s", confMoreInfo);
            }

            if(config.containsKey("cdn")){
                cdnUri = config.get("cdn");
                Logger.info("setConfig", "cdnUri:%s", cdnUri);
            }

            if(config.containsKey("record")){
                recordParam = config.get("record");
                Logger.info("setConfig", "recordParam:%s", recordParam);
            }

            // Recomputed on every call from the stored fields, not just from this map: a non-empty
            // cdnUri wins, otherwise a non-empty recordParam selects the fixed record URL,
            // otherwise the value is null. For example, a map holding only record still yields the
            // cdn URI if an earlier call set cdn.
            if(!TextUtils.isEmpty(cdnUri)){
                webCastingUri = cdnUri;
            }else if(!TextUtils.isEmpty(recordParam)){
                webCastingUri = "http://record/";
            }else {webCastingUri = null;}
            Logger.info("setConfig", "webCastingUri:%s", webCastingUri);

            if(config.containsKey("partDisplayName")){
                partDisplayName = config.get("partDisplayName");
            }

            if(config.containsKey("partExpand")){
                partExpand = config.get("partExpand");
            }

            if(config.containsKey("defaultMemberRole")){
                // Taken without a range check, unlike capacity and maxSender.
                defaultMemberRole = Integer.valueOf(config.get("defaultMemberRole"));
                Logger.info("setConfig", "defaultMemberRole:%d", defaultMemberRole);
            }

            if(config.containsKey("partUploadAudio")){
                partUploadAudio = TextUtils.equals(config.get("partUploadAudio"), "1");
            }

            if(config.containsKey("partUploadVideo")){
                partUploadVideo = TextUtils.equals(config.get("partUploadVideo"), "1");
            }
        }

    }

    public static class ConfErrorMsg {
        int code;
        String message;
        String detail;
    }

    public static class ConfMemberMsg {
        long timestamp;
        String name;
        String value;
        int status;
    }

    public static class ConfMemberListMsg {
        public int resultCode;

        public List<String> memberUris = new ArrayList<>();
    }

    public static class ConfUpdateMsg {
        public String confId;
        public long time;
        public int state;
        public int duration;
    }

    public static class ConfJoinParam {
        public String uri;
        public String userUri;
        public String description;

        public int mediaMode;
        public int pictureSize;
        public int confId;
        public boolean enabled;
        public int frameRate;
    }

    /**
     * Logger sets level 0 for info entries and 1 for error entries.
     */
    public static class LogEntry {
        public int level;
        public String message;
    }
}
