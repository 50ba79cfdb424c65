/*
 * Holds a user URI, an Rid and a property block for that user: an id, thumbnail and HD avatar
 * URLs, a nickname, a version string and three long due values. @SerializedName ties five of the
 * block's fields to JSON keys that differ from the field names, such as Basic.NickName; the other
 * three, like the parent's fields, bind by field name.
 */
package com.zenrimex.cyvabex.bean;

import com.google.gson.annotations.SerializedName;
import com.zenrimex.cyvabex.ProGuardImpl;

public class UserPropQueryInfo extends ProGuardImpl {

    private String UserUri;
    private String Rid;
    /**
     * Null until set or parsed, so callers must check it before reading properties.
     */
    private MtcBuddyPropertyKeyBean MtcBuddyPropertyKey;

    public String getUserUri() {
        return UserUri;
    }

    public void setUserUri(String UserUri) {
        this.UserUri = UserUri;
    }

    public String getRid() {
        return Rid;
    }

    public void setRid(String Rid) {
        this.Rid = Rid;
    }

    public MtcBuddyPropertyKeyBean getMtcBuddyPropertyKey() {
        return MtcBuddyPropertyKey;
    }

    public void setMtcBuddyPropertyKey(MtcBuddyPropertyKeyBean MtcBuddyPropertyKey) {
        this.MtcBuddyPropertyKey = MtcBuddyPropertyKey;
    }

    public static class MtcBuddyPropertyKeyBean extends ProGuardImpl {

        private String cyvabexId;
        private String thumbnailUrl;
        /**
         * Exposed as getAvatarUrl and setAvatarUrl, but Gson still reads and writes it under the
         * key hdAvatarUrl.
         */
        private String hdAvatarUrl;
        @SerializedName("Basic.NickName")
        private String nickName;
        @SerializedName("Public.Version")
        private String version;
        /**
         * The JSON key familyDue fills familyDate; the field can be renamed while the annotation
         * stays, but changing the annotation changes the key.
         */
        @SerializedName("familyDue")
        private long familyDate;
        /**
         * When a due key is missing, its long stays 0.
         */
        @SerializedName("premiumDue")
        private long premiumDate;
        @SerializedName("plusDue")
        private long plusDate;

        public String getCyvabexId() {
            return cyvabexId;
        }

        public void setCyvabexId(String cyvabexId) {
            this.cyvabexId = cyvabexId;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getAvatarUrl() {
            return hdAvatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.hdAvatarUrl = avatarUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public long getFamilyDate() {
            return familyDate;
        }

        public void setFamilyDate(long familyDate) {
            this.familyDate = familyDate;
        }

        public long getPremiumDate() {
            return premiumDate;
        }

        public void setPremiumDate(long premiumDate) {
            this.premiumDate = premiumDate;
        }

        public long getPlusDate() {
            return plusDate;
        }

        public void setPlusDate(long plusDate) {
            this.plusDate = plusDate;
        }
    }
}
