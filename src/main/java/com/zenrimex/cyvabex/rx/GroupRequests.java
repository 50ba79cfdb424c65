/*
 * Wraps the Mtc group calls as single-shot RxJava Observables, so a caller gets either one emitted
 * value or one CodedException for each request. Each factory method builds a CallbackSubscriber
 * that holds its arguments, and subscribe reads them back through getFirstArg and getSecondArg. On
 * subscription, a one-shot MtcNotify callback is registered first, and its id is passed to the
 * MtcGroup call as the cookie that ties the later notification to this request. The callback
 * removes itself, emits on the matching Ok notification and errors on any other, in most methods
 * through parseFailure. If the MtcGroup call itself returns anything but Mtc.ZOK, the callback is
 * removed at once and the error code -102 is emitted.
 */
package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.error.CodedException;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.MtcNotify;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mtc群组接口的Rx封装
 */
public class GroupRequests {

    /**
     * Package-private entry used by createGroup; the JSON string is rebuilt on every call, not
     * cached.
     */
    static String getPermissionJson() {
        return buildPermissionJson();
    }

    private static String buildPermissionJson() {
        // Starts as an empty string, so a JSONException leaves the caller with "" rather than
        // null.
        String permissionJson = "";
        try {
            JSONObject permissionObject = new JSONObject();
            // Yields an object whose Permission key is 1 and PropertyControl key is 2.
            permissionObject.put("Permission", 1);
            permissionObject.put("PropertyControl", 2);
            permissionJson = permissionObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return permissionJson;
    }

    /**
     * Turns a failure notification's info string into a CodedException. Input that is not a JSON
     * object falls back to an empty object, so the code becomes -103 and the message becomes the
     * empty string that optString returns for a missing key. Example:
     * {"ReasonCode":2004,"ReasonDetail":"busy","Rid":"r7"} gives code 2004, message busy and
     * detail {"Rid":"r7"}; {"ReasonCode":500} gives code 500, an empty message and no detail.
     */
    private static CodedException parseFailure(String result) {
        CodedException codedException;
        JSONObject extraObject;
        try {
            extraObject = new JSONObject(result);
        } catch (JSONException e) {
            extraObject = new JSONObject();
        }
        codedException = new CodedException(extraObject.optInt("ReasonCode", -103), extraObject.optString("ReasonDetail"));
        // Only code 2004 gets a detail, and that detail carries just the Rid field; if Rid is
        // missing, the detail is {"Rid":""}.
        if (codedException.getCode() == 2004) {
            try {
                JSONObject detail = new JSONObject();
                detail.put("Rid", extraObject.optString("Rid"));
                codedException.withDetail(detail.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return codedException;
    }

    /**
     * 创建群组
     */
    public static Observable<String> createGroup(String groupName, String groupInfo) {
        // The group name and info are stored as the first and second arguments and read inside
        // subscribe, so every subscription to this Observable reuses the same values.
        return Observable.create(new CallbackSubscriber<String, String, String>(groupName, groupInfo) {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                // Registered before Mtc_GroupCreate runs because its id is the cookie the SDK call
                // receives; the lambda's cookie parameter is that same id, so the handler
                // unregisters itself on its first notification.
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    // On success, the notification's info string is emitted as it is; any other
                    // notification code counts as a failure and is parsed for ReasonCode and
                    // ReasonDetail.
                    if ("MtcGroupCreateOkNotification".equals(notifyCode)) {
                        emitter.onNext(info);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(parseFailure(info));
                        }
                    }
                    // Called on both branches; once onError has run, RxJava ignores this call, so
                    // a subscriber sees either one value followed by completion or only the error.
                    emitter.onComplete();
                });

                // Any return other than Mtc.ZOK is treated as a rejected call. The callback is
                // removed right away and -102 is emitted, so the subscriber does not wait for a
                // notification.
                if (MtcGroup.Mtc_GroupCreate(callbackId, 1, getFirstArg(), getPermissionJson(), getSecondArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    // 删除群组
    public static Observable<String> removeGroup(String groupId) {
        // The second type argument is Void because only the group id is needed; getSecondArg is
        // never read here.
        return Observable.create(new CallbackSubscriber<String, String, Void>(groupId) {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    // Emits the group id that was passed in, not the notification info, so
                    // downstream steps can chain on the removed id.
                    if ("MtcGroupRemoveOkNotification".equals(notifyCode)) {
                        emitter.onNext(getFirstArg());
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(parseFailure(info));
                        }
                    }
                    emitter.onComplete();
                });

                if (MtcGroup.Mtc_GroupRemove(callbackId, getFirstArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    // 刷新群
    public static Observable<String> refreshGroup(String groupId, long itemPcId) {
        // The item id is boxed as the Long second argument and handed to Mtc_GroupRefresh along
        // with the group id.
        return Observable.create(new CallbackSubscriber<String, String, Long>(groupId, itemPcId) {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcGroupRefreshOkNotification".equals(notifyCode)) {
                        // The refreshed data arrives as the notification's info string and is
                        // emitted unparsed.
                        emitter.onNext(info);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(parseFailure(info));
                        }
                    }
                    emitter.onComplete();
                });
                if (MtcGroup.Mtc_GroupRefresh(callbackId, getFirstArg(), getSecondArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    public static Observable<Boolean> inviteRelation(String groupId, String userId, int relation, String properties) {
        // The four arguments are packed into two Pairs, (groupId, userId) and (relation,
        // properties), because CallbackSubscriber holds only two arguments.
        return Observable.create(new CallbackSubscriber<Boolean, Pair<String, String>, Pair<Integer, String>>(new Pair<>(groupId, userId), new Pair<>(relation, properties)) {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcGroupInviteRelationOkNotification".equals(notifyCode)) {
                        // Success carries no data, so true is emitted.
                        emitter.onNext(true);
                    } else {
                        if (!emitter.isDisposed()) {
                            // Unlike most requests in this class, failure here skips parseFailure:
                            // the raw info string becomes the message of a CodedException with
                            // code -103, so no ReasonCode is read out of it.
                            emitter.onError(new CodedException(-103, info));
                        }
                    }
                    emitter.onComplete();
                });
                if (MtcGroup.Mtc_GroupInviteRelation(callbackId, getFirstArg().getFirst(), getFirstArg().getSecond(), getSecondArg().getFirst(), getSecondArg().getSecond()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    // 接受关系邀请
    public static Observable<Boolean> acceptRelation(long pcId, String groupId, String userId) {
        // The pc id comes first and the (groupId, userId) Pair second, in the order
        // Mtc_GroupAcceptRelation takes them.
        return Observable.create(new CallbackSubscriber<Boolean, Long, Pair<String, String>>(pcId, new Pair<>(groupId, userId)) {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcGroupAcceptRelationOkNotification".equals(notifyCode)) {
                        emitter.onNext(true);
                    } else {
                        if (!emitter.isDisposed()) {
                            // Failure uses the same raw -103 form as inviteRelation, not
                            // parseFailure.
                            emitter.onError(new CodedException(-103, info));
                        }
                    }
                    emitter.onComplete();
                });
                if (MtcGroup.Mtc_GroupAcceptRelation(callbackId, getFirstArg(), getSecondArg().getFirst(), getSecondArg().getSecond()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    // 更新成员属性
    public static Observable<String> updateRelation(String groupName, int properties, String groupId, String index) {
        // Packs (groupName, properties) and (groupId, index) so that all four values fit the two
        // CallbackSubscriber arguments.
        return Observable.create(new CallbackSubscriber<String, Pair<String, Integer>, Pair<String, String>>(new Pair<>(groupName, properties), new Pair<>(groupId, index)) {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcGroupUpdateRelationOkNotification".equals(notifyCode)) {
                        // On success, emits the groupName argument rather than anything from the
                        // notification.
                        emitter.onNext(getFirstArg().getFirst());
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(parseFailure(info));
                        }
                    }
                    emitter.onComplete();
                });
                if (MtcGroup.Mtc_GroupUpdateRelation(callbackId, getFirstArg().getFirst(), getFirstArg().getSecond(), getSecondArg().getFirst(), getSecondArg().getSecond(), "") != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    // 设置群成员
    public static Observable<String> setRelations(String groupId, String pcRelations) {
        return Observable.create(new CallbackSubscriber<String, String, String>(groupId, pcRelations) {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcGroupSetRelationsOkNotification".equals(notifyCode)) {
                        // Emits the group id on success; the pcRelations string reaches the SDK
                        // unchanged, with no checks in this method.
                        emitter.onNext(getFirstArg());
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(parseFailure(info));
                        }
                    }
                    emitter.onComplete();
                });
                if (MtcGroup.Mtc_GroupSetRelations(callbackId, getFirstArg(), getSecondArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    // 设置群属性
    public static Observable<String> setProperties(String groupId, String groupProperties) {
        return Observable.create(new CallbackSubscriber<String, String, String>(groupId, groupProperties) {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcGroupSetPropertiesOkNotification".equals(notifyCode)) {
                        // As with setRelations, success emits the group id and the properties
                        // string is forwarded unchanged.
                        emitter.onNext(getFirstArg());
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(parseFailure(info));
                        }
                    }
                    emitter.onComplete();
                });
                if (MtcGroup.Mtc_GroupSetProperties(callbackId, getFirstArg(), getSecondArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    // 设置个人属性
    public static Observable<String> updateIndividualRelation(String groupId, String userId, String userProperties) {
        return Observable.create(new CallbackSubscriber<String, Pair<String, String>, String>(new Pair<>(groupId, userId), userProperties) {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcGroupUpdateIndividualRelationOkNotification".equals(notifyCode)) {
                        // Emits groupId, the first member of the first Pair, not userId.
                        emitter.onNext(getFirstArg().getFirst());
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(parseFailure(info));
                        }
                    }
                    emitter.onComplete();
                });
                if (MtcGroup.Mtc_GroupUpdateIndividualRelation(callbackId, getFirstArg().getFirst(), getFirstArg().getSecond(), getSecondArg(), null) != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    // 获取群属性
    public static Observable<String> getProperties(String groupId) {
        return Observable.create(new CallbackSubscriber<String, String, Void>(groupId) {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcGroupGetPropertiesOkNotification".equals(notifyCode)) {
                        // The properties come back as the notification's info string and are
                        // emitted without parsing.
                        emitter.onNext(info);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(parseFailure(info));
                        }
                    }
                    emitter.onComplete();
                });
                if (MtcGroup.Mtc_GroupGetProperties(callbackId, getFirstArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    public static Observable<String> imPush(String groupId, boolean push) {
        // The push flag is boxed as the Boolean second argument.
        return Observable.create(new CallbackSubscriber<String, String, Boolean>(groupId, push) {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final int callbackId = MtcNotify.addCallback((notifyCode, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcGroupImPushOkNotification".equals(notifyCode)) {
                        emitter.onNext(info);
                    } else {
                        if (!emitter.isDisposed()) {
                            // Failure wraps the raw info with code -103, as in inviteRelation,
                            // instead of going through parseFailure.
                            emitter.onError(new CodedException(-103, info));
                        }
                    }
                    emitter.onComplete();
                });
                if (MtcGroup.Mtc_GroupImPush(callbackId, getFirstArg(), getSecondArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }
}
