package com.zenrimex.cloud;

/**
 * A request whose notifications the engine collects before it tells the listeners. type 0 is a
 * group fetch: its refresh result, matched by cookie, finishes it and becomes the notify.
 */
class MtcWrapOperation {

    int type;
    int cookie;
    JCParam.GroupFetch groupFetchParms;
    boolean finish;
    JCNotify notify;

    /** Whether the notification belongs to this operation; sets finish and notify when it ends it. */
    boolean deal(int cookie, String name, String info) {
        if (cookie != this.cookie) {
            return false;
        }
        if (type == 0 && name != null && name.startsWith("MtcGroupRefresh")) {
            finish = true;
            notify = JCNotify.create(name, cookie, info);
        }
        return true;
    }
}
