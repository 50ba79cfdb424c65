package com.cyvabex.cloud.lemon;

import java.util.UUID;

/**
 * Stand-in for the client of the native SDK: init, the open profile, start, login and logout
 * against the in-memory cloud of MtcCloud, and the Java notify target.
 */
public class MtcCli {

    private static String devId;

    public static int Mtc_CliInit(String profDir, Object reserved) {
        synchronized (MtcCloud.class) {
            MtcCloud.inited = true;
            return Mtc.ZOK;
        }
    }

    public static void Mtc_CliDestroy() {
        synchronized (MtcCloud.class) {
            Mtc_CliStop();
            Mtc_CliClose();
            MtcCloud.inited = false;
        }
    }

    public static int Mtc_CliSetJavaNotify(String className, String methodName) {
        synchronized (MtcCloud.class) {
            MtcCloud.notifyClass = className;
            MtcCloud.notifyMethod = methodName;
            return Mtc.ZOK;
        }
    }

    public static int Mtc_CliOpen(String user) {
        synchronized (MtcCloud.class) {
            if (!MtcCloud.inited || user == null) {
                return Mtc.ZFAILED;
            }
            MtcCloud.curUser = user;
            MtcCloud.profile();
            return Mtc.ZOK;
        }
    }

    public static void Mtc_CliClose() {
        synchronized (MtcCloud.class) {
            MtcCloud.curUser = null;
        }
    }

    public static int Mtc_CliStart() {
        synchronized (MtcCloud.class) {
            if (!MtcCloud.inited || MtcCloud.curUser == null) {
                return Mtc.ZFAILED;
            }
            MtcCloud.started = true;
            return Mtc.ZOK;
        }
    }

    public static void Mtc_CliStop() {
        synchronized (MtcCloud.class) {
            MtcCloud.self = null;
            MtcCloud.calls.clear();
            MtcCloud.cliState = 0;
            MtcCloud.started = false;
        }
    }

    public static int Mtc_CliLogin(int mode, String clientIp) {
        synchronized (MtcCloud.class) {
            return MtcCloud.login();
        }
    }

    public static int Mtc_CliLogout() {
        synchronized (MtcCloud.class) {
            return MtcCloud.logout();
        }
    }

    public static int Mtc_CliRefresh() {
        synchronized (MtcCloud.class) {
            return MtcCloud.cliState == 2 ? Mtc.ZOK : Mtc.ZFAILED;
        }
    }

    /** 0 idle, 1 logging in, 2 logged in */
    public static int Mtc_CliGetState() {
        synchronized (MtcCloud.class) {
            return MtcCloud.cliState;
        }
    }

    public static boolean Mtc_CliIsReconning() {
        return false;
    }

    public static int Mtc_CliNetworkChanged(int netType) {
        return Mtc.ZOK;
    }

    public static int Mtc_CliWakeup(boolean wakeup) {
        return Mtc.ZOK;
    }

    public static int Mtc_CliApplyDevId(String id) {
        synchronized (MtcCloud.class) {
            devId = id;
            return Mtc.ZOK;
        }
    }

    public static String Mtc_CliGetDevId() {
        synchronized (MtcCloud.class) {
            if (devId == null) {
                devId = UUID.randomUUID().toString();
            }
            return devId;
        }
    }

    public static String Mtc_CliGetDevIdX() {
        return Mtc_CliGetDevId();
    }

    public static int Mtc_CliSetDevInfo(String name, String value) {
        MtcCloud.settings.put("DevInfo." + name, value);
        return Mtc.ZOK;
    }

    public static int Mtc_CliSetPublicParam(String name, String value) {
        MtcCloud.settings.put("PublicParam." + name, value);
        return Mtc.ZOK;
    }

    public static int Mtc_CliSetPushParm(String parm) {
        MtcCloud.settings.put("PushParm", parm);
        return Mtc.ZOK;
    }
}
