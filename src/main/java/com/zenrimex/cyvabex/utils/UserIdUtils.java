/*
 * Builds, parses and validates user and group identifiers. Each method has two paths. Once
 * MtcDelegate reports the Mtc library initialized, the work is handed to MtcUser, MtcGroup or the
 * Mtc constants. Before that, a string fallback handles the bracketed "[type:key@domain]" form,
 * the uid and group prefixes, and a fixed table of type names and integer codes. formatUserUri,
 * getIdType, getIdTypeName and isValidUri each repeat that table, so a new id type must be added
 * to all four. wakeUp toggles the client's wake state through a shared flag.
 */
package com.zenrimex.cyvabex.utils;

import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserIdUtils {

    /**
     * Starts true, the awake state, so the first wakeUp(true) does nothing.
     */
    private static AtomicBoolean wakeUpFlag = new AtomicBoolean(true);

    public static String stripPhonePrefix(String userId) {
        // replaceFirst treats "phone:" as a regex, which here matches literally. For example,
        // "phone:123" becomes "123", and input without the prefix is returned as is.
        if (!TextUtils.isEmpty(userId) && userId.startsWith("phone:")) {
            return userId.replaceFirst("phone:", "");
        }
        return userId;
    }

    /**
     * Uids pass through untouched. Other input is normalized as a phone number and, if valid,
     * prefixed with "phone:", which gives the short form rather than the bracketed URI. Anything
     * else is returned unchanged.
     */
    public static String toUserUri(String userId) {
        if (UserIdUtils.isUid(userId)) {
            return userId;
        }
        String phoneNumber = PhoneNumbers.normalizeNumber(App.getInstance(), userId);
        if (!TextUtils.isEmpty(phoneNumber) && UiUtils.isValidPhoneNumber(phoneNumber)) {
            return "phone:" + phoneNumber;
        }
        return userId;
    }

    /**
     * Returns the key part only for phone-type ids, by running getUserId on the same input. Any
     * other type, including 0 for empty or unrecognized input, yields null.
     */
    public static String getPhoneNumberOrNull(String IdOrUri) {
        final int idType = UserIdUtils.getIdType(IdOrUri);
        // 1: phone
        if (idType == 1) {
            return UserIdUtils.getUserId(IdOrUri);
        }
        return null;
    }

    public static boolean isUid(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        if (MtcDelegate.isInitialized()) {
            return MtcUser.Mtc_UserIsValidUid(uri);
        }
        return uri.startsWith("9999_");
    }

    public static boolean isValidUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        if (MtcDelegate.isInitialized()) {
            return MtcUser.Mtc_UserIsValidUri(uri);
        }
        // Before the library is ready, a uid prefix alone is enough. Other URIs must carry the
        // fixed domain suffix and split on ":" into exactly two parts, so "[phone:123@…]" reduces
        // to "phone" and "123". The type list has no uid entry because uids were already accepted
        // here.
        if (uri.startsWith("9999_")) {
            return true;
        }
        uri = uri.replace("[", "");
        uri = uri.replace("]", "");
        if (!uri.endsWith("@im.example")) {
            return false;
        }
        uri = uri.replace("@im.example", "");
        String[] temp = uri.split(":");
        if (temp.length != 2) {
            return false;
        }
        String idTypeName = temp[0];
        return "phone".equals(idTypeName)
                || "email".equals(idTypeName)
                || "username".equals(idTypeName)
                || "facebook".equals(idTypeName)
                || "twitter".equals(idTypeName)
                || "snapchat".equals(idTypeName)
                || "instagram".equals(idTypeName)
                || "weibo".equals(idTypeName)
                || "wechat".equals(idTypeName)
                || "qq".equals(idTypeName)
                || "google".equals(idTypeName)
                ;
    }

    /**
     * Compares against the same literal that getSystemUserId returns.
     */
    public static boolean isSystemUid(String userId) {
        return "0_1".equals(userId);
    }

    public static boolean isGroupId(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        if (MtcDelegate.isInitialized()) {
            return MtcGroup.Mtc_GroupIsValidGroupId(uri);
        }
        return uri.startsWith("9999-");
    }

    /**
     * An OutOfMemoryError from the library call is logged and turned into an empty string, so
     * callers may get "" instead of a URI.
     */
    public static String formatUserUriX(String idType, String userId) {
        try {
            if (MtcDelegate.isInitialized()) {
                return MtcUser.Mtc_UserFormUriX(idType, userId);
            } else {
                return String.format("[" + "%s:%s" + "@" + "%s" + "]", idType, userId, "im.example");
            }
        } catch (OutOfMemoryError e) {
            Logger.error("MtcExtUtils", "Mtc_UserFromUriX(" + idType + ", " + userId + ") fail" + e);
            return "";
        }
    }

    /**
     * The fallback codes match getIdType. Code 4 is the uid type, so the key is returned as is.
     * Code 12, or any code outside the table, returns null.
     */
    public static String formatUserUri(int idType, String userKey) {
        if (MtcDelegate.isInitialized()) {
            return MtcUser.Mtc_UserFormUri(idType, userKey);
        }
        String idTypeName;
        switch (idType) {
            case 1:
                idTypeName = "phone";
                break;
            case 2:
                idTypeName = "email";
                break;
            case 3:
                idTypeName = "username";
                break;
            case 4:
                return userKey;
            case 5:
                idTypeName = "facebook";
                break;
            case 6:
                idTypeName = "twitter";
                break;
            case 7:
                idTypeName = "snapchat";
                break;
            case 8:
                idTypeName = "instagram";
                break;
            case 9:
                idTypeName = "weibo";
                break;
            case 10:
                idTypeName = "wechat";
                break;
            case 11:
                idTypeName = "qq";
                break;
            case 13:
                idTypeName = "google";
                break;
            default:
                return null;
        }
        return String.format("[" + "%s:%s" + "@" + "%s" + "]", idTypeName, userKey, "im.example");
    }

    public static int getIdType(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return 0;
        }
        if (MtcDelegate.isInitialized()) {
            if (MtcUser.Mtc_UserIsValidUri(uri)) {
                return MtcUser.Mtc_UserGetIdType(uri);
            } else {
                return 0;
            }
        }
        // Uids map to code 4 first. This path checks only the type prefix and not the domain
        // suffix, so "[phone:123]" still gives 1, while a key containing another ":" gives 0.
        if (isUid(uri)) {
            return 4;
        }
        uri = uri.replace("[", "");
        uri = uri.replace("]", "");
        String[] temp = uri.split(":");
        if (temp.length != 2) {
            return 0;
        }
        String idTypeName = temp[0];
        if ("phone".equals(idTypeName)) {
            return 1;
        } else if ("email".equals(idTypeName)) {
            return 2;
        } else if ("username".equals(idTypeName)) {
            return 3;
        } else if ("facebook".equals(idTypeName)) {
            return 5;
        } else if ("twitter".equals(idTypeName)) {
            return 6;
        } else if ("snapchat".equals(idTypeName)) {
            return 7;
        } else if ("instagram".equals(idTypeName)) {
            return 8;
        } else if ("weibo".equals(idTypeName)) {
            return 9;
        } else if ("wechat".equals(idTypeName)) {
            return 10;
        } else if ("qq".equals(idTypeName)) {
            return 11;
        } else if ("google".equals(idTypeName)) {
            return 13;
        } else {
            return 0;
        }
    }

    /**
     * Mirrors getIdType but returns the type name. It gives "uid" for uids and null wherever
     * getIdType would give 0.
     */
    public static String getIdTypeName(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (MtcDelegate.isInitialized()) {
            if (MtcUser.Mtc_UserIsValidUri(uri)) {
                return MtcUser.Mtc_UserGetIdTypeX(uri);
            } else {
                return null;
            }
        }
        if (isUid(uri)) {
            return "uid";
        }
        uri = uri.replace("[", "");
        uri = uri.replace("]", "");
        String[] temp = uri.split(":");
        if (temp.length != 2) {
            return null;
        }
        String idTypeName = temp[0];
        if ("phone".equals(idTypeName)) {
            return "phone";
        } else if ("email".equals(idTypeName)) {
            return "email";
        } else if ("username".equals(idTypeName)) {
            return "username";
        } else if ("facebook".equals(idTypeName)) {
            return "facebook";
        } else if ("twitter".equals(idTypeName)) {
            return "twitter";
        } else if ("snapchat".equals(idTypeName)) {
            return "snapchat";
        } else if ("instagram".equals(idTypeName)) {
            return "instagram";
        } else if ("weibo".equals(idTypeName)) {
            return "weibo";
        } else if ("wechat".equals(idTypeName)) {
            return "wechat";
        } else if ("qq".equals(idTypeName)) {
            return "qq";
        } else if ("google".equals(idTypeName)) {
            return "google";
        } else {
            return null;
        }
    }

    public static String getUserId(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (MtcDelegate.isInitialized()) {
            return MtcUser.Mtc_UserGetId(uri);
        }
        // The fallback takes the text between the first ":" and the last "@", so "[phone:123@…]"
        // gives "123" and a key that itself contains "@" stays whole. A uid is returned as is, and
        // a missing or misordered separator gives null.
        if (uri.startsWith("9999_")) {
            return uri;
        }
        int begin = uri.indexOf(":");
        if (begin == -1) {
            return null;
        }
        int end = uri.lastIndexOf("@");
        if (end == -1) {
            return null;
        }
        if (begin > end) {
            return null;
        }
        return uri.substring(begin + 1, end);
    }

    /**
     * This and the next two methods return fixed literals until the library is initialized, and
     * the library's constants after that.
     */
    public static int getInvalidId() {
        if (MtcDelegate.isInitialized()) {
            return Mtc.INVALIDID;
        } else {
            return -1;
        }
    }

    public static int getOkCode() {
        if (MtcDelegate.isInitialized()) {
            return Mtc.ZOK;
        } else {
            return 0;
        }
    }

    public static int getFailedCode() {
        if (MtcDelegate.isInitialized()) {
            return Mtc.ZFAILED;
        } else {
            return 1;
        }
    }

    /**
     * Does nothing before initialization or on isSpecialDevice devices. compareAndSet only
     * succeeds when the request flips the flag, so repeated calls with the same value are dropped.
     * Starting awake, wakeUp(false, 3000, …) suspends with a 3000 ms wait, a second wakeUp(false)
     * is ignored, and wakeUp(true) wakes the client and resets the wait to 0.
     */
    public static void wakeUp(final boolean wakeup, final int waitMsBeforeSuspend, String from) {
        if (!MtcDelegate.isInitialized()) {
            return;
        }
        if (PlatformUtils.isSpecialDevice()) {
            return;
        }
        if (!wakeUpFlag.compareAndSet(!wakeup, wakeup)) {
            return;
        }
        Logger.info("MtcExtUtils", "wakeUp(" + wakeup + ", " + waitMsBeforeSuspend + ") from " + from);
        MtcCli.Mtc_CliWakeup(wakeup);
        MtcCliCfg.Mtc_CliCfgSetWaitMsBeforeSuspend(wakeup ? 0 : waitMsBeforeSuspend);
    }

    public static String getSystemUserId() {
        return "0_1";
    }
}
