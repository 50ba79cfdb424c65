package com.zenrimex.cloud;

/**
 * Result of an engine request: whether it was accepted, the cookie its notification will carry,
 * and a number or text it returned.
 */
class JCResult {

    boolean succ;
    int cookie;
    long longValue;
    String strValue;

    JCResult(boolean succ) {
        this.succ = succ;
    }

    JCResult(boolean succ, long longValue) {
        this.succ = succ;
        this.longValue = longValue;
    }

    JCResult(boolean succ, String strValue) {
        this.succ = succ;
        this.strValue = strValue;
    }

    JCResult(boolean succ, int cookie, long longValue) {
        this.succ = succ;
        this.cookie = cookie;
        this.longValue = longValue;
    }

    JCResult(boolean succ, long longValue, String strValue) {
        this.succ = succ;
        this.longValue = longValue;
        this.strValue = strValue;
    }
}
