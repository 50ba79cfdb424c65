/*
 * Turns asynchronous MtcBuddy requests into RxJava Observables that all follow one pattern. On
 * subscription, a one-shot callback is registered with MtcNotify, and its returned tag is passed
 * to the MtcBuddy call; the Observable then waits for a notification whose name tells whether the
 * request succeeded. If the call itself does not return Mtc.ZOK, the callback is removed at once
 * and the stream ends: String methods end with CodedException(-102), and Boolean methods emit
 * false. When the notification arrives, onNotification unregisters by the cookie it receives,
 * emits the param, a Boolean or an error, and completes. No scheduler transformer is composed
 * here.
 */
package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.error.CodedException;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.ui.MtcNotify;

public class BuddyTasks {
    /**
     * Refreshes one buddy by id. Emits the notification param on MtcBuddyRefreshOkNotification;
     * any other notification name gives CodedException(-103) carrying that param.
     */
    public static io.reactivex.Observable<String> refreshBuddy(long buddyId) {
        return io.reactivex.Observable.create(new CallbackSubscriber<String, Long, Void>(buddyId) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
                // The callback must exist before the request so its tag can be passed along. The
                // lambda captures this subscription's emitter, so each subscriber gets its own
                // callback and its own tag.
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                // A non-ZOK return is treated as a failed start. The callback is removed here so
                // it does not stay registered, and the stream finishes without waiting for a
                // notification.
                if (MtcBuddy.Mtc_BuddyRefresh(tag, getFirstArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    // The error is skipped once the subscriber has disposed, but onComplete below
                    // is still called on this path.
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }

            // The cookie handed back by MtcNotify is used as the tag to unregister, so the
            // callback fires for a single reply whether it reports success or failure.
            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyRefreshOkNotification".equals(what)) {
                    emitter.onNext(param);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-103, param));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Emits true only when the reply is MtcBuddySetMyStatusOkNotification. Any other reply, or a
     * non-ZOK start, yields false rather than an error. showMe and status travel together in a
     * Pair as the second argument.
     */
    public static io.reactivex.Observable<Boolean> setTransientStatus(String accountId, String showMe, String status) {
        return io.reactivex.Observable.create(new CallbackSubscriber<Boolean, String, Pair<String, String>>(accountId, new Pair<>(showMe, status)) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Boolean> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddySetTransientStatus(tag, getFirstArg(), getSecondArg().getFirst(), getSecondArg().getSecond()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                // The emitted value is the name comparison itself:
                // MtcBuddySetMyStatusOkNotification gives true, any other name gives false, and
                // param is ignored.
                emitter.onNext("MtcBuddySetMyStatusOkNotification".equals(what));
                emitter.onComplete();
            }
        });
    }

    /**
     * Works like setTransientStatus: true only for MtcBuddySetRelationsOkNotification, and false
     * for any other reply or for a failed start.
     */
    public static io.reactivex.Observable<Boolean> setBuddyRelations(String accountId) {
        return io.reactivex.Observable.create(new CallbackSubscriber<Boolean, String, Void>(accountId) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Boolean> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddySetRelations(tag, getFirstArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                emitter.onNext("MtcBuddySetRelationsOkNotification".equals(what));
                emitter.onComplete();
            }
        });
    }

    /**
     * buddyId is packed with buddyType, and phone with alias, into two Pairs so the four inputs
     * fit the two-argument CallbackSubscriber.
     */
    public static io.reactivex.Observable<String> addBuddyRelation(String buddyId, int buddyType, String phone, String alias) {
        return io.reactivex.Observable.create(new CallbackSubscriber<String, Pair<String, Integer>, Pair<String, String>>(new Pair<>(buddyId, buddyType), new Pair<>(phone, alias)) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                // Mtc_BuddyAddRelation receives buddyType first (getFirstArg().getSecond()), then
                // buddyId, then phone and alias.
                if (MtcBuddy.Mtc_BuddyAddRelation(tag, getFirstArg().getSecond(), getFirstArg().getFirst(), getSecondArg().getFirst(), getSecondArg().getSecond()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyAddRelationOkNotification".equals(what)) {
                    emitter.onNext(param);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-103, param));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Same shape as addBuddyRelation. The call takes buddyType before buddyId, and a null fifth
     * argument after phone and alias.
     */
    public static io.reactivex.Observable<String> updateBuddyRelation(String buddyId, int buddyType, String phone, String alias) {
        return io.reactivex.Observable.create(new CallbackSubscriber<String, Pair<String, Integer>, Pair<String, String>>(new Pair<>(buddyId, buddyType), new Pair<>(phone, alias)) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyUpdateRelation(tag, getFirstArg().getSecond(), getFirstArg().getFirst(), getSecondArg().getFirst(), getSecondArg().getSecond(), null) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyUpdateRelationOkNotification".equals(what)) {
                    emitter.onNext(param);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-103, param));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Looks up a user id by phone number. On MtcBuddyQueryUserIdOkNotification the param is
     * emitted unchanged, with no parsing here.
     */
    public static io.reactivex.Observable<String> queryUserId(String phone) {
        return io.reactivex.Observable.create(new CallbackSubscriber<String, String, Void>(phone) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyQueryUserId(tag, getFirstArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyQueryUserIdOkNotification".equals(what)) {
                    emitter.onNext(param);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-103, param));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * accountIds goes to the call as one String, with null as the second argument. The reply param
     * is emitted as received, and splitting or parsing is left to the subscriber.
     */
    public static io.reactivex.Observable<String> queryUsersStatus(String accountIds) {
        return io.reactivex.Observable.create(new CallbackSubscriber<String, String, Void>(accountIds) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyQueryUsersStatus(tag, getFirstArg(), null) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyQueryUsersStatusOkNotification".equals(what)) {
                    emitter.onNext(param);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-103, param));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Reads the property named by key for userId. The param of MtcBuddyQueryPropertyOkNotification
     * is the emitted value.
     */
    public static io.reactivex.Observable<String> queryProperty(String userId, String key) {
        return io.reactivex.Observable.create(new CallbackSubscriber<String, String, String>(userId, key) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyQueryProperty(tag, getFirstArg(), getSecondArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyQueryPropertyOkNotification".equals(what)) {
                    emitter.onNext(param);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-103, param));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Unlike addBuddyRelation, this call receives fid before buddyType, followed by phone, alias
     * and an empty string.
     */
    public static io.reactivex.Observable<String> applyBuddyRelation(String fid, int buddyType, String phone, String alias) {
        return io.reactivex.Observable.create(new CallbackSubscriber<String, Pair<String, Integer>, Pair<String, String>>(new Pair<>(fid, buddyType), new Pair<>(phone, alias)) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyApplyRelation(tag, getFirstArg().getFirst(), getFirstArg().getSecond(), getSecondArg().getFirst(), getSecondArg().getSecond(), "") != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyApplyRelationOkNotification".equals(what)) {
                    emitter.onNext(param);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-103, param));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * relationId is boxed to Long as the first argument, and phone and alias share the Pair in the
     * second.
     */
    public static io.reactivex.Observable<String> acceptBuddyRelation(long relationId, String phone, String alias) {
        return io.reactivex.Observable.create(new CallbackSubscriber<String, Long, Pair<String, String>>(relationId, new Pair<>(phone, alias)) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyAcceptRelation(tag, getFirstArg(), getSecondArg().getFirst(), getSecondArg().getSecond()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyAcceptRelationOkNotification".equals(what)) {
                    emitter.onNext(param);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-103, param));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Sends the push flag for accountId. The notification param is emitted on
     * MtcBuddyImPushOkNotification and is carried in CodedException(-103) otherwise.
     */
    public static io.reactivex.Observable<String> pushIm(String accountId, boolean push) {
        return io.reactivex.Observable.create(new CallbackSubscriber<String, String, Boolean>(accountId, push) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcBuddy.Mtc_BuddyImPush(tag, getFirstArg(), getSecondArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcBuddyImPushOkNotification".equals(what)) {
                    emitter.onNext(param);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-103, param));
                }
                emitter.onComplete();
            }
        });
    }
}
