/*
 * Each getter and setter takes the MtcCloud class lock and reads or writes one named profile field
 * through MtcCloud.prof or MtcCloud.profSet, so the key strings here must match those used
 * elsewhere; setters return what profSet returns. The id type is stored as a decimal string and
 * read back with MtcCloud.parseInt, so a missing or unparsable value gives 0, while
 * Mtc_UeDbGetPublicHost returns MtcCloud.DOMAIN without locking.
 */
package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the account database of the native SDK: the fields of the profile opened by
 * Mtc_CliOpen, kept in MtcCloud. Each id is kept under its id type name ("phone", "username", ...);
 * Mtc_UeDbGetId gives the one of the profile's id type.
 */
public class MtcUeDb {

    public static String Mtc_UeDbGetId() {
        synchronized (MtcCloud.class) {
            return MtcCloud.profileId();
        }
    }

    /** The account id is the uid the cloud gave the account at login. */
    public static String Mtc_UeDbGetAccountId() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("uid");
        }
    }

    public static String Mtc_UeDbGetPublicHost() {
        return MtcCloud.DOMAIN;
    }

    public static String Mtc_UeDbGetAuthCountryCode() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("AuthCountryCode");
        }
    }

    public static String Mtc_UeDbGetEmail() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("email");
        }
    }

    public static String Mtc_UeDbGetFacebook() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("facebook");
        }
    }

    public static String Mtc_UeDbGetGoogle() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("google");
        }
    }

    public static String Mtc_UeDbGetIdTypeX() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("IdTypeX");
        }
    }

    public static String Mtc_UeDbGetPassword() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("Password");
        }
    }

    public static String Mtc_UeDbGetPhone() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("phone");
        }
    }

    public static String Mtc_UeDbGetUid() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("uid");
        }
    }

    public static String Mtc_UeDbGetUserName() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("username");
        }
    }

    public static int Mtc_UeDbGetIdType() {
        synchronized (MtcCloud.class) {
            return MtcCloud.parseInt(MtcCloud.prof("IdType"), 0);
        }
    }

    public static int Mtc_UeDbSetAppKey(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("AppKey", value);
        }
    }

    public static int Mtc_UeDbSetAuthCountryCode(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("AuthCountryCode", value);
        }
    }

    public static int Mtc_UeDbSetEmail(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("email", value);
        }
    }

    public static int Mtc_UeDbSetEntry(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("Entry", value);
        }
    }

    public static int Mtc_UeDbSetFacebook(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("facebook", value);
        }
    }

    public static int Mtc_UeDbSetGoogle(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("google", value);
        }
    }

    public static int Mtc_UeDbSetIdTypeX(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("IdTypeX", value);
        }
    }

    public static int Mtc_UeDbSetInstagram(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("instagram", value);
        }
    }

    public static int Mtc_UeDbSetNetwork(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("Network", value);
        }
    }

    public static int Mtc_UeDbSetPassword(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("Password", value);
        }
    }

    public static int Mtc_UeDbSetPhone(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("phone", value);
        }
    }

    public static int Mtc_UeDbSetQq(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("qq", value);
        }
    }

    public static int Mtc_UeDbSetSnapchat(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("snapchat", value);
        }
    }

    public static int Mtc_UeDbSetTwitter(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("twitter", value);
        }
    }

    public static int Mtc_UeDbSetUdid(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("udid", value);
        }
    }

    public static int Mtc_UeDbSetUid(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("uid", value);
        }
    }

    public static int Mtc_UeDbSetUserName(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("username", value);
        }
    }

    public static int Mtc_UeDbSetWechat(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("wechat", value);
        }
    }

    public static int Mtc_UeDbSetWeibo(String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("weibo", value);
        }
    }

    public static int Mtc_UeDbSetIdType(int value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("IdType", String.valueOf(value));
        }
    }
}
