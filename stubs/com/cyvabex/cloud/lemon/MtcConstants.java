package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the constants interface of the native SDK: the result codes, as in Mtc, and the
 * boolean false of the C API.
 */
public interface MtcConstants {

    int ZOK = Mtc.ZOK;
    int ZFAILED = Mtc.ZFAILED;
    int ZMAXUINT = Mtc.ZMAXUINT;
    int ZINVALIDID = Mtc.INVALIDID;
    int ZFALSE = 0;
}
