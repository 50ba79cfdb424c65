package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the version strings of the native SDK's parts; the stand-in names itself.
 */
public class MtcVer {

    public static String Mtc_GetLemonVersion() {
        return "stand-in";
    }

    public static String Mtc_GetAvatarVersion() {
        return "stand-in";
    }

    public static String Mtc_GetGiraffeVersion() {
        return "stand-in";
    }
}
