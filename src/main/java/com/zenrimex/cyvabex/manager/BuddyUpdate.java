/*
 * Mutable data holder for one user's profile: an id, a nickname, small and large avatar
 * references, a version string, a cyvabex id and three long-valued date fields, each with a plain
 * getter and setter and no validation.
 */
package com.zenrimex.cyvabex.manager;

public class BuddyUpdate {

    private String uid;
    private String nickName;
    private String avatarSmall;
    private String avatarLarge;
    private String version;
    private String cyvabexId;
    /**
     * The three dates are stored exactly as set, with no unit or time zone conversion. They read 0
     * until their setters run, and the string fields read null until set.
     */
    private long familyDate;
    private long premiumDate;
    private long plusDate;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCyvabexId() {
        return cyvabexId;
    }

    public void setCyvabexId(String cyvabexId) {
        this.cyvabexId = cyvabexId;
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

    @Override
    public String toString() {
        // The printed label is MtcUserInfo, not the class name, so logged instances show that
        // prefix. String fields are single-quoted, and a null one prints as 'null'.
        return "MtcUserInfo{" +
                "uid='" + uid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatarSmall='" + avatarSmall + '\'' +
                ", avatarLarge='" + avatarLarge + '\'' +
                ", version='" + version + '\'' +
                ", cyvabexId='" + cyvabexId + '\'' +
                ", familyDate=" + familyDate +
                ", premiumDate=" + premiumDate +
                ", plusDate=" + plusDate +
                '}';
    }
}
