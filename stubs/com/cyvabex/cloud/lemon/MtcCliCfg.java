package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the client configuration (logging, context, app version) of the native SDK: the values set are
 * kept in the in-memory settings of MtcCloud and read back by the getters.
 */
public class MtcCliCfg {

    public static int Mtc_CliCfgSetAppVer(String ver) {
        MtcCloud.settings.put("CliCfg.AppVer", String.valueOf(ver));
        return Mtc.ZOK;
    }

    public static int Mtc_CliCfgSetContext(android.content.Context context) {
        MtcCloud.settings.put("CliCfg.Context", String.valueOf(context));
        return Mtc.ZOK;
    }

    public static int Mtc_CliCfgSetLogAlertSize(int size) {
        MtcCloud.settings.put("CliCfg.LogAlertSize", String.valueOf(size));
        return Mtc.ZOK;
    }

    public static int Mtc_CliCfgSetLogAsyncInit(boolean enable) {
        MtcCloud.settings.put("CliCfg.LogAsyncInit", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CliCfgSetLogBufSize(int size) {
        MtcCloud.settings.put("CliCfg.LogBufSize", String.valueOf(size));
        return Mtc.ZOK;
    }

    public static int Mtc_CliCfgSetLogDir(String dir) {
        MtcCloud.settings.put("CliCfg.LogDir", String.valueOf(dir));
        return Mtc.ZOK;
    }

    public static int Mtc_CliCfgSetLogLevel(int level) {
        MtcCloud.settings.put("CliCfg.LogLevel", String.valueOf(level));
        return Mtc.ZOK;
    }

    public static int Mtc_CliCfgSetLogTaskAlertTimeLen(int len) {
        MtcCloud.settings.put("CliCfg.LogTaskAlertTimeLen", String.valueOf(len));
        return Mtc.ZOK;
    }

    public static int Mtc_CliCfgSetLogTaskCycleTimeLen(int len) {
        MtcCloud.settings.put("CliCfg.LogTaskCycleTimeLen", String.valueOf(len));
        return Mtc.ZOK;
    }

    public static int Mtc_CliCfgSetLogTaskSupt(boolean enable) {
        MtcCloud.settings.put("CliCfg.LogTaskSupt", String.valueOf(enable));
        return Mtc.ZOK;
    }

    public static int Mtc_CliCfgSetWaitMsBeforeSuspend(int ms) {
        MtcCloud.settings.put("CliCfg.WaitMsBeforeSuspend", String.valueOf(ms));
        return Mtc.ZOK;
    }
}
