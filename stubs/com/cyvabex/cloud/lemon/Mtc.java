package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the result codes of the native SDK (the values the app itself uses before the
 * SDK is initialized: 0 ok, 1 failed, -1 invalid id; ZMAXUINT is the unsigned maximum as int).
 */
public class Mtc {

    public static final int ZOK = 0;
    public static final int ZFAILED = 1;
    public static final int INVALIDID = -1;
    public static final int ZMAXUINT = 0xFFFFFFFF;
}
