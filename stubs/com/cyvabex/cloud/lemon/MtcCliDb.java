package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the client database (connection settings) of the native SDK: the values set are
 * kept in the in-memory settings of MtcCloud and read back by the getters.
 */
public class MtcCliDb {

    public static int Mtc_CliDbApplyAll() {
        MtcCloud.settings.put("CliDbApplyAll", "1");
        return Mtc.ZOK;
    }

    public static int Mtc_CliDbSetAsyncDns(boolean enable) {
        MtcCloud.settings.put("CliDb.AsyncDns", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CliDbSetFirstConnType(int type) {
        MtcCloud.settings.put("CliDb.FirstConnType", String.valueOf(type));
        return Mtc.ZOK;
    }

    public static int Mtc_CliDbSetForceLogin(boolean enable) {
        MtcCloud.settings.put("CliDb.ForceLogin", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CliDbSetHttpProxy(String proxy) {
        MtcCloud.settings.put("CliDb.HttpProxy", String.valueOf(proxy));
        return Mtc.ZOK;
    }

    public static int Mtc_CliDbSetPathAlgoType(int type) {
        MtcCloud.settings.put("CliDb.PathAlgoType", String.valueOf(type));
        return Mtc.ZOK;
    }

    public static int Mtc_CliDbSetStsEnable(boolean enable) {
        MtcCloud.settings.put("CliDb.StsEnable", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CliDbSetStsLoginEnable(boolean enable) {
        MtcCloud.settings.put("CliDb.StsLoginEnable", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CliDbSetStsUploadType(int type) {
        MtcCloud.settings.put("CliDb.StsUploadType", String.valueOf(type));
        return Mtc.ZOK;
    }

    public static int Mtc_CliDbSetTrustCert(String name, String data) {
        MtcCloud.settings.put("CliDb.TrustCert", String.valueOf(name) + "," + String.valueOf(data));
        return Mtc.ZOK;
    }
}
