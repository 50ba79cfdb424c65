package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.error.CodedException;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.ui.MtcNotify;

/**
 * Each method wraps one asynchronous MtcBuddy request. The MtcNotify callback is registered first
 * because its tag is an argument of the request, and the result arrives later through
 * onNotification. Unlike BitmapTasks, no scheduler transformer is composed onto these streams.
 */
public class BuddyTasks {
    public static io.a.l<String> refreshBuddy(long buddyId) {
        return io.a.l.create(new CallbackSubscriber<String, Long, Void>(buddyId) {
            @Override
            public void subscribe(io.a.n<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                // A non-ZOK return means the request was not accepted. The callback is removed
                // here because nothing else on this path would unregister it, and the error code
                // is -102.
                if (MtcBuddy.Mtc_BuddyRefresh(tag, getFirstArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.a(new CodedException(-102));
                    }
                    emitter.a();
                }
            }

            // Unregisters using the cookie that arrives with the notification. Only the OK
            // notification name passes param on; any other name becomes -103 carrying param.
            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyRefreshOkNotification".equals(what)) {
                    emitter.a(param);
                } else if (!emitter.isDisposed()) {
                    emitter.a(new CodedException(-103, param));
                }
                emitter.a();
            }
        });
    }

    /**
     * Reports the outcome as a Boolean rather than an error. A refused request and any
     * notification other than MtcBuddySetMyStatusOkNotification both give false.
     */
    public static io.a.l<Boolean> setTransientStatus(String accountId, String showMe, String status) {
        return io.a.l.create(new CallbackSubscriber<Boolean, String, Pair<String, String>>(accountId, new Pair<>(showMe, status)) {
            @Override
            public void subscribe(io.a.n<Boolean> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddySetTransientStatus(tag, getFirstArg(), getSecondArg().getFirst(), getSecondArg().getSecond()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    // This path has no isDisposed check, unlike the error paths in the other
                    // methods.
                    emitter.a(false);
                    emitter.a();
                }
            }

            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                emitter.a("MtcBuddySetMyStatusOkNotification".equals(what));
                emitter.a();
            }
        });
    }

    /**
     * Follows the same Boolean convention as setTransientStatus. Only
     * MtcBuddySetRelationsOkNotification yields true.
     */
    public static io.a.l<Boolean> setBuddyRelations(String accountId) {
        return io.a.l.create(new CallbackSubscriber<Boolean, String, Void>(accountId) {
            @Override
            public void subscribe(io.a.n<Boolean> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddySetRelations(tag, getFirstArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    emitter.a(false);
                    emitter.a();
                }
            }

            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                emitter.a("MtcBuddySetRelationsOkNotification".equals(what));
                emitter.a();
            }
        });
    }

    public static io.a.l<String> addBuddyRelation(String buddyId, int buddyType, String phone, String alias) {
        return io.a.l.create(new CallbackSubscriber<String, Pair<String, Integer>, Pair<String, String>>(new Pair<>(buddyId, buddyType), new Pair<>(phone, alias)) {
            @Override
            public void subscribe(io.a.n<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                // The type, which is the second value of the first pair, goes before the id here.
                // applyBuddyRelation passes the id first.
                if (MtcBuddy.Mtc_BuddyAddRelation(tag, getFirstArg().getSecond(), getFirstArg().getFirst(), getSecondArg().getFirst(), getSecondArg().getSecond()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.a(new CodedException(-102));
                    }
                    emitter.a();
                }
            }

            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyAddRelationOkNotification".equals(what)) {
                    emitter.a(param);
                } else if (!emitter.isDisposed()) {
                    emitter.a(new CodedException(-103, param));
                }
                emitter.a();
            }
        });
    }

    public static io.a.l<String> updateBuddyRelation(String buddyId, int buddyType, String phone, String alias) {
        return io.a.l.create(new CallbackSubscriber<String, Pair<String, Integer>, Pair<String, String>>(new Pair<>(buddyId, buddyType), new Pair<>(phone, alias)) {
            @Override
            public void subscribe(io.a.n<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                // Uses the same argument order as addBuddyRelation, with null as the extra final
                // argument.
                if (MtcBuddy.Mtc_BuddyUpdateRelation(tag, getFirstArg().getSecond(), getFirstArg().getFirst(), getSecondArg().getFirst(), getSecondArg().getSecond(), null) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.a(new CodedException(-102));
                    }
                    emitter.a();
                }
            }

            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyUpdateRelationOkNotification".equals(what)) {
                    emitter.a(param);
                } else if (!emitter.isDisposed()) {
                    emitter.a(new CodedException(-103, param));
                }
                emitter.a();
            }
        });
    }

    public static io.a.l<String> queryUserId(String phone) {
        return io.a.l.create(new CallbackSubscriber<String, String, Void>(phone) {
            @Override
            public void subscribe(io.a.n<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyQueryUserId(tag, getFirstArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.a(new CodedException(-102));
                    }
                    emitter.a();
                }
            }

            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyQueryUserIdOkNotification".equals(what)) {
                    emitter.a(param);
                } else if (!emitter.isDisposed()) {
                    emitter.a(new CodedException(-103, param));
                }
                emitter.a();
            }
        });
    }

    /**
     * accountIds is handed to Mtc_BuddyQueryUsersStatus as a single string, and the reply param is
     * passed on unparsed.
     */
    public static io.a.l<String> queryUsersStatus(String accountIds) {
        return io.a.l.create(new CallbackSubscriber<String, String, Void>(accountIds) {
            @Override
            public void subscribe(io.a.n<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyQueryUsersStatus(tag, getFirstArg(), null) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.a(new CodedException(-102));
                    }
                    emitter.a();
                }
            }

            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyQueryUsersStatusOkNotification".equals(what)) {
                    emitter.a(param);
                } else if (!emitter.isDisposed()) {
                    emitter.a(new CodedException(-103, param));
                }
                emitter.a();
            }
        });
    }

    /**
     * userId and key go through as the two args. The reply param is passed on as received, without
     * parsing.
     */
    public static io.a.l<String> queryProperty(String userId, String key) {
        return io.a.l.create(new CallbackSubscriber<String, String, String>(userId, key) {
            @Override
            public void subscribe(io.a.n<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyQueryProperty(tag, getFirstArg(), getSecondArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.a(new CodedException(-102));
                    }
                    emitter.a();
                }
            }

            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyQueryPropertyOkNotification".equals(what)) {
                    emitter.a(param);
                } else if (!emitter.isDisposed()) {
                    emitter.a(new CodedException(-103, param));
                }
                emitter.a();
            }
        });
    }

    public static io.a.l<String> applyBuddyRelation(String fid, int buddyType, String phone, String alias) {
        return io.a.l.create(new CallbackSubscriber<String, Pair<String, Integer>, Pair<String, String>>(new Pair<>(fid, buddyType), new Pair<>(phone, alias)) {
            @Override
            public void subscribe(io.a.n<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                // fid comes before buddyType in this call, the reverse of addBuddyRelation. The
                // last argument is an empty string.
                if (MtcBuddy.Mtc_BuddyApplyRelation(tag, getFirstArg().getFirst(), getFirstArg().getSecond(), getSecondArg().getFirst(), getSecondArg().getSecond(), "") != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.a(new CodedException(-102));
                    }
                    emitter.a();
                }
            }

            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyApplyRelationOkNotification".equals(what)) {
                    emitter.a(param);
                } else if (!emitter.isDisposed()) {
                    emitter.a(new CodedException(-103, param));
                }
                emitter.a();
            }
        });
    }

    /**
     * relationId is boxed to Long so it can travel as the first arg. phone and alias ride together
     * in the pair.
     */
    public static io.a.l<String> acceptBuddyRelation(long relationId, String phone, String alias) {
        return io.a.l.create(new CallbackSubscriber<String, Long, Pair<String, String>>(relationId, new Pair<>(phone, alias)) {
            @Override
            public void subscribe(io.a.n<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyAcceptRelation(tag, getFirstArg(), getSecondArg().getFirst(), getSecondArg().getSecond()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.a(new CodedException(-102));
                    }
                    emitter.a();
                }
            }

            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyAcceptRelationOkNotification".equals(what)) {
                    emitter.a(param);
                } else if (!emitter.isDisposed()) {
                    emitter.a(new CodedException(-103, param));
                }
                emitter.a();
            }
        });
    }

    /**
     * push is boxed to Boolean as the second arg and passed straight to Mtc_BuddyImPush.
     */
    public static io.a.l<String> pushIm(String accountId, boolean push) {
        return io.a.l.create(new CallbackSubscriber<String, String, Boolean>(accountId, push) {
            @Override
            public void subscribe(io.a.n<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyImPush(tag, getFirstArg(), getSecondArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.a(new CodedException(-102));
                    }
                    emitter.a();
                }
            }

            private static void onNotification(io.a.n emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyImPushOkNotification".equals(what)) {
                    emitter.a(param);
                } else if (!emitter.isDisposed()) {
                    emitter.a(new CodedException(-103, param));
                }
                emitter.a();
            }
        });
    }
}
