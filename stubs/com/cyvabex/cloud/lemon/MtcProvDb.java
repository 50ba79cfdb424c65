package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the provision database of the native SDK: the values set are
 * kept in the in-memory settings of MtcCloud and read back by the getters.
 */
public class MtcProvDb {

    public static boolean Mtc_ProvDbGetArcTcpMode() {
        String v = MtcCloud.settings.get("ProvDb.ArcTcpMode");
        return v == null ? false : Boolean.parseBoolean(v);
    }

    public static int Mtc_ProvDbSetArcTcpMode(boolean enable) {
        MtcCloud.settings.put("ProvDb.ArcTcpMode", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_ProvDbSetTempDir(String dir) {
        MtcCloud.settings.put("ProvDb.TempDir", String.valueOf(dir));
        return Mtc.ZOK;
    }
}
