package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the conference database of the native SDK: the values set are
 * kept in the in-memory settings of MtcCloud and read back by the getters.
 */
public class MtcConfDb {

    public static boolean Mtc_ConfDbGetUseUid() {
        String v = MtcCloud.settings.get("ConfDb.UseUid");
        return v == null ? false : Boolean.parseBoolean(v);
    }

    public static int Mtc_ConfDbSetStsEnable(boolean enable) {
        MtcCloud.settings.put("ConfDb.StsEnable", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_ConfDbSetUseUid(boolean enable) {
        MtcCloud.settings.put("ConfDb.UseUid", String.valueOf(enable));
        return Mtc.ZOK;
    }
}
