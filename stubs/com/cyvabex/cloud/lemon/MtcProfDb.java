package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the profile database of the native SDK: values of the open profile in MtcCloud.
 */
public class MtcProfDb {

    public static String Mtc_ProfDbGetAppVer() {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("AppVer");
        }
    }

    public static int Mtc_ProfDbSetAppVer(String ver) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("AppVer", ver);
        }
    }

    public static int Mtc_ProfDbSetCountryCode(String code) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("CountryCode", code);
        }
    }

    public static String Mtc_ProfDbGetExtParm(String name) {
        synchronized (MtcCloud.class) {
            return MtcCloud.prof("Ext." + name);
        }
    }

    public static int Mtc_ProfDbSetExtParm(String name, String value) {
        synchronized (MtcCloud.class) {
            return MtcCloud.profSet("Ext." + name, value);
        }
    }
}
