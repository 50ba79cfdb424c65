package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the message database of the native SDK: the values set are
 * kept in the in-memory settings of MtcCloud and read back by the getters.
 */
public class MtcImDb {

    public static int Mtc_ImDbSetAutoRecv(boolean enable) {
        MtcCloud.settings.put("ImDb.AutoRecv", String.valueOf(enable));
        return Mtc.ZOK;
    }
}
