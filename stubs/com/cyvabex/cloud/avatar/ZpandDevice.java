package com.cyvabex.cloud.avatar;

import com.cyvabex.cloud.lemon.MtcCli;

/**
 * Stand-in for the device information of the native SDK: the device id of the client.
 */
public class ZpandDevice {

    public static String getId() {
        return MtcCli.Mtc_CliGetDevId();
    }
}
