/*
 * Sends IM messages described by CallLog records, and issues a few status calls whose outcome is
 * only the SDK return code. sendText and sendInfo follow the same one-shot callback pattern as the
 * group requests. They also report the send to ImTracker, mark the request started and finished in
 * MtcRequestMonitor, and write the outcome into the CallLog's state before emitting it. Their
 * payloads come from buildContentJson, which reshapes the stored content for each message type,
 * and buildExtraJson, which starts from MessageManager's info JSON read inside a Realm and adds
 * type-specific keys. refreshIm, notifyEnd, markRecv and markRead instead map a direct SDK call's
 * return code to true or false.
 */
package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.analytics.ImTracker;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.manager.MtcRequestMonitor;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.ui.MtcNotify;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.realm.Realm;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImRequests {

    public static Observable<CallLog> sendText(CallLog callLog) {
        // The same CallLog instance is changed and emitted. On success it gets the message id
        // parsed from the notification info and state 104; on failure it gets state 110 when
        // isRejectCode matches, and 109 otherwise.
        return Observable.create(new CallbackSubscriber<CallLog, CallLog, Void>(callLog) {
            @Override
            public void subscribe(final ObservableEmitter<CallLog> emitter) throws Exception {
                final CallLog callLog = getFirstArg();
                ImTracker.reportMessageSendStart(null, callLog);
                final int callbackId = MtcNotify.addCallback((code, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    // Marked finished on every notification, success or failure. This pairs with
                    // markStarted, which runs only when the call is accepted; both use the SDK
                    // function name as the key.
                    MtcRequestMonitor.getInstance().markFinished("Mtc_ImSendText");
                    if ("MtcImSendTextOkNotification".equals(code)) {
                        ImTracker.reportMessageSendSuccess(null, callLog);
                        callLog.updateMsgId(MessageManager.parseIntField(info));
                        callLog.withState(104);
                        emitter.onNext(callLog);
                    } else {
                        ImTracker.reportMessageSendFailure(null, callLog, ImTracker.parseImReasonDetail(info));
                        // The state is set before onError, so a subscriber handling the error
                        // already sees it. Example: info {"MtcImReasonKey":4002} gives state 110,
                        // while {"MtcImReasonKey":500} or a non-JSON string gives 109.
                        callLog.withState(isRejectCode(info) ? 110 : 109);
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-103, info));
                        }
                    }
                    emitter.onComplete();
                });
                final String pcToId = callLog.getUid();
                final String pcContent = buildContentJson(callLog);
                final String pcInfo = buildExtraJson(callLog);
                final int webId = MtcIm.Mtc_ImSendText(callbackId, pcToId, pcContent, pcInfo);
                // On a non-ZOK return, the callback is removed, the whole payload is logged, the
                // CallLog is set to 109 without any notification, and -102 is emitted; markStarted
                // is skipped in this case.
                if (webId != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    Logger.error("RxMtcIm", "invoke fail when Mtc_ImSendText, pcToId=" + pcToId + ", pcContent=" + pcContent + ", pcInfo=" + pcInfo);
                    // 失败状态
                    callLog.withState(109);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                } else {
                    MtcRequestMonitor.getInstance().markStarted("Mtc_ImSendText");
                }
            }
        });
    }

    /**
     * Mirrors sendText, but also sends an info type name from infoTypeName and uses the
     * Mtc_ImSendInfo call, notification and monitor key. It reports to ImTracker through the
     * Started, Succeeded and Failed variants.
     */
    public static Observable<CallLog> sendInfo(CallLog callLog) {
        return Observable.create(new CallbackSubscriber<CallLog, CallLog, Void>(callLog) {

            @Override
            public void subscribe(final ObservableEmitter<CallLog> emitter) throws Exception {
                final CallLog callLog = getFirstArg();
                ImTracker.reportMessageSendStarted(null, callLog);
                final int callbackId = MtcNotify.addCallback((code, cookie, info) -> {
                    MtcNotify.removeCallback(cookie);
                    MtcRequestMonitor.getInstance().markFinished("Mtc_ImSendInfo");
                    if ("MtcImSendInfoOkNotification".equals(code)) {
                        ImTracker.reportMessageSendSucceeded(null, callLog);
                        callLog.updateMsgId(MessageManager.parseIntField(info));
                        callLog.withState(104);
                        emitter.onNext(callLog);
                    } else {
                        ImTracker.reportMessageSendFailed(null, callLog, ImTracker.parseImReasonDetail(info));
                        callLog.withState(isRejectCode(info) ? 110 : 109);
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-103, info));
                        }
                    }
                    emitter.onComplete();
                });
                final String pcToId = callLog.getUid();
                // infoTypeName throws for types outside its list, such as type 2; since subscribe
                // declares throws Exception, RxJava delivers that exception to the subscriber as
                // onError.
                final String pcInfoType = infoTypeName(callLog);
                final String pcContent = buildContentJson(callLog);
                final String pcInfo = buildExtraJson(callLog);
                final int webId = MtcIm.Mtc_ImSendInfo(callbackId, pcToId, pcInfoType, pcContent, pcInfo);
                if (webId != Mtc.ZOK) {
                    MtcNotify.removeCallback(callbackId);
                    Logger.error("RxMtcIm", "invoke fail when Mtc_ImSendText, pcToId=" + pcToId +
                            ", pcInfoType=" + pcInfoType +
                            ", pcContent=" + pcContent +
                            ", pcInfo=" + pcInfo);
                    // 失败状态
                    callLog.withState(109);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                } else {
                    MtcRequestMonitor.getInstance().markStarted("Mtc_ImSendInfo");
                }
            }
        });
    }

    /**
     * Accepts only the eight listed type codes; any other throws a RuntimeException that includes
     * the CallLog's toString.
     */
    private static String infoTypeName(CallLog callLog) {
        switch (callLog.getType()) {
            case 5:
                return "NameCard";
            case 6:
                return "Photo";
            case 18:
                return "Location";
            case 8:
                return "Movie";
            case 17:
                return "Voice";
            case 12:
                return "Link";
            case 7:
                return "FriendRequest";
            case 16:
                return "Recall";
            default:
                throw new RuntimeException("Unknown type when getting type string, " + callLog.toString());
        }
    }

    /**
     * Builds the content string for both send paths. Types 2, 5 and 12 pass the stored content
     * through unchanged, and type 7 always sends the literal "2". Every other accepted type copies
     * selected fields into a new object, so any other keys in the stored content are dropped.
     */
    private static String buildContentJson(CallLog callLog) throws JSONException {
        // 直接使用原内容
        if (callLog.getType() == 2 ||
                callLog.getType() == 5 ||
                callLog.getType() == 12) {
            return callLog.getContent();
        }
        // 好友请求
        if (callLog.getType() == 7) {
            return "2";
        }
        // 解析原内容,失败则为空对象
        JSONObject contentObject;
        try {
            // Content that is null or unparseable becomes an empty object, so each copied field
            // falls back to its opt default: a missing thumbnailWidth becomes 0 and a missing
            // originalUrl becomes "".
            contentObject = new JSONObject(callLog.getContent());
        } catch (Exception e) {
            contentObject = new JSONObject();
        }
        // 新数据
        JSONObject pcContent = new JSONObject();
        switch (callLog.getType()) {
            case 6:
                pcContent.put("originalUrl", contentObject.optString("originalUrl"));
                pcContent.put("thumbnailWidth", contentObject.optInt("thumbnailWidth"));
                pcContent.put("thumbnailHeight", contentObject.optInt("thumbnailHeight"));
                pcContent.put("fileExpiryDate", contentObject.optLong("fileExpiryDate"));
                break;
            case 18:
                pcContent.put("latitude", contentObject.optDouble("latitude"));
                pcContent.put("longitude", contentObject.optDouble("longitude"));
                pcContent.put("name", contentObject.optString("name"));
                pcContent.put("address", contentObject.optString("address"));
                break;
            case 8:
                pcContent.put("movieUrl", contentObject.optString("movieUrl"));
                pcContent.put("size", contentObject.optLong("size"));
                pcContent.put("movieSize", contentObject.optString("movieSize"));
                pcContent.put("duration", contentObject.optInt("duration"));
                pcContent.put("movieTime", contentObject.optString("movieTime"));
                pcContent.put("thumbnailWidth", contentObject.optInt("thumbnailWidth"));
                pcContent.put("thumbnailHeight", contentObject.optInt("thumbnailHeight"));
                pcContent.put("fileExpiryDate", contentObject.optLong("fileExpiryDate"));
                break;
            case 16:
                // A recall does not read the stored content; it names the target message by the
                // CallLog's own imdn id and msg id.
                pcContent.put("MtcImImdnIdKey", callLog.getImdnId());
                pcContent.put("MtcImMsgIdKey", callLog.getMsgId());
                break;
            case 17:
                pcContent.put("duration", contentObject.optLong("duration"));
                pcContent.put("url", contentObject.optString("url"));
                pcContent.put("fileExpiryDate", contentObject.optLong("fileExpiryDate"));
                break;
            default:
                // Only types not handled above reach this point; 2, 5, 12 and 7 have already
                // returned.
                throw new RuntimeException("Unknown type when getting content, " + callLog.toString());
        }
        return pcContent.toString();
    }

    /**
     * Starts from MessageManager.buildImInfoJson, computed while a Realm from RealmHelper is open;
     * try-with-resources closes that Realm before the type-specific keys are added. Types other
     * than 16, 6 and 8 leave the info unchanged.
     */
    private static String buildExtraJson(CallLog callLog) throws Exception {
        JSONObject pcInfo = null;
        try (Realm realm = RealmHelper.getRealm()) {
            pcInfo = MessageManager.buildImInfoJson(realm, callLog);
        }
        switch (callLog.getType()) {
            case 16:
                // A recall gets a fresh random UUID as its own imdn id, while the recalled
                // message's ids travel in the content built by buildContentJson.
                pcInfo.put("MtcImImdnIdKey", UUID.randomUUID().toString());
                break;
            case 6:
            // Photo and movie messages attach a single file, the content's thumbnailLocalPath,
            // tagged thumbnail. Unlike buildContentJson, content that fails to parse throws a
            // JSONException out of this method.
            case 8: {
                JSONArray attachmentArray = new JSONArray();
                // 组装缩略图附件
                JSONObject thumbnailObject = new JSONObject();
                final JSONObject contentObject = new JSONObject(callLog.getContent());
                thumbnailObject.put("MtcImAttachmentFileKey", contentObject.optString("thumbnailLocalPath"));
                thumbnailObject.put("MtcImAttachmentTagKey", "thumbnail");
                attachmentArray.put(thumbnailObject);
                pcInfo.put("MtcImAttachmentKey", attachmentArray);
            }
            break;
        }
        return pcInfo.toString();
    }

    /**
     * Reads MtcImReasonKey from the failure info JSON and returns true only for 4002 or 4003. A
     * missing key gives 0 from optInt and so false; non-JSON or null input is caught and also
     * gives false.
     */
    private static boolean isRejectCode(String code) {
        try {
            JSONObject errorJson = new JSONObject(code);
            int imReasonCode = errorJson.optInt("MtcImReasonKey");
            return imReasonCode == 4002 || imReasonCode == 4003;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Runs Mtc_ImRefresh inside the map step with cookie 0 and no callback registered, so the
     * result shows only whether the SDK accepted the call. Any exception upstream, including one
     * from the composed transformer, becomes false instead of an error.
     */
    public static Observable<Boolean> refreshIm() {
        return Observable.just(true)
                .compose(RxDisposables.connectedToMain())
                .map(aBoolean -> {
                    return MtcIm.Mtc_ImRefresh(0, null, -1);
                })
                .map(integer -> {
                    return integer == Mtc.ZOK;
                })
                .onErrorReturnItem(false);
    }

    public static Observable<Boolean> notifyEnd(String uid, int type) {
        // Packs uid and type into a Pair so the value passes through the composed transformer
        // before the SDK call; true means Mtc.ZOK, and any error becomes false.
        return Observable.just(new Pair<>(uid, type))
                .compose(RxDisposables.connectedToMain())
                .map(pair -> {
                    return MtcIm.Mtc_ImNotifyEnd(pair.getFirst(), pair.getSecond());
                })
                .map(integer -> {
                    return integer == Mtc.ZOK;
                })
                .onErrorReturnItem(false);
    }

    public static Observable<Boolean> markRecv(String uid, int type) {
        // Same shape as notifyEnd, but passes cookie 0 first to Mtc_ImMarkRecv; no callback is
        // registered, so only the return code is checked.
        return Observable.just(new Pair<>(uid, type))
                .compose(RxDisposables.connectedToMain())
                .map(pair -> {
                    return MtcIm.Mtc_ImMarkRecv(0, pair.getFirst(), pair.getSecond());
                })
                .map(integer -> {
                    return integer == Mtc.ZOK;
                })
                .onErrorReturnItem(false);
    }

    public static Observable<Boolean> markRead(String uid, int type) {
        // Same pattern as markRecv, calling Mtc_ImMarkRead with cookie 0 and turning a ZOK return
        // into true and any error into false.
        return Observable.just(new Pair<>(uid, type))
                .compose(RxDisposables.connectedToMain())
                .map(pair -> {
                    return MtcIm.Mtc_ImMarkRead(0, pair.getFirst(), pair.getSecond());
                })
                .map(integer -> {
                    return integer == Mtc.ZOK;
                })
                .onErrorReturnItem(false);
    }
}
