package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the profile management of the native SDK: the profiles opened by Mtc_CliOpen are
 * kept in memory by MtcCloud, so saving them is immediate.
 */
public class MtcProf {

    public static String Mtc_ProfGetCurUser() {
        synchronized (MtcCloud.class) {
            return MtcCloud.curUser == null ? "" : MtcCloud.curUser;
        }
    }

    public static int Mtc_ProfSaveProvision() {
        return Mtc.ZOK;
    }

    /** Clears the fields of the open profile. */
    public static int Mtc_ProfResetProvision() {
        synchronized (MtcCloud.class) {
            java.util.Map<String, String> p = MtcCloud.profile();
            if (p == null) {
                return Mtc.ZFAILED;
            }
            p.clear();
            return Mtc.ZOK;
        }
    }

    public static int Mtc_ProfDeleteUser(String user) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profiles.remove(user) != null ? Mtc.ZOK : Mtc.ZFAILED;
        }
    }
}
