/*
 * Keeps the locally stored Plus and Premium expiry times in step with the payment server, and
 * reads per-person expiry dates from the app's contact and conversation types. queryVip fetches
 * the subscription status and stores both expiry times. subscribe and consume post a store
 * purchase to the server and turn any request error into a JSON carrying a reason code. They then
 * report success or failure to PayServerTracker, throw a CodedException unless reason is 1, store
 * the returned expiry times, and finally acknowledge or check the purchase through
 * PurchaseManager. Every expiry store goes through PlusManager.saveExpireTime and
 * PremiumManager.updatePremium with an empty second argument.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.analytics.PayServerTracker;
import com.zenrimex.cyvabex.calllog.CallConversation;
import com.zenrimex.cyvabex.calllog.CallConversation2;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.realm.RecommendContact;
import com.zenrimex.cyvabex.rx.PaymentRequests;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VipManager {

    private static void logVip(String msg) {
        Logger.info("VipManager", msg);
    }

    /**
     * Shows a failure dialog whose message formats stringId into the title string. Reconnect runs
     * onClickListener, while Cancel only dismisses.
     */
    public static void showPurchaseFailDialog(Context context, String stringId, DialogInterface.OnClickListener onClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.Purchase_to_server_fail_title_format, stringId))
                .setPositiveButton(R.string.Reconnect, onClickListener)
                .setNegativeButton(R.string.Cancel, null)
                .create();
        // Taps outside the dialog do not close it, so the user must choose Reconnect or Cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Emits one value. It is true once the server status has been fetched and both expiry times
     * saved. It is false if any step fails, because onErrorReturnItem replaces the error after
     * doOnError has tracked it. doOnSubscribe tracks the start event when the chain is subscribed.
     */
    public static Observable<Boolean> queryVip() {
        return Observable.just(true)
                .compose(RxDisposables.connectedToMain())
                .flatMap(b1 -> fetchSubscriptionStatus(b1))
                .doOnNext(object -> reportVipQueryOk(object))
                .doOnError(e1 -> reportVipQueryFail(e1))
                .map(object -> parseExpireTimes(object))
                .doOnNext(pair -> saveExpireTimes(pair))
                .map(pair -> alwaysTrue(pair))
                .onErrorReturnItem(false)
                .doOnSubscribe(disposable -> reportVipQueryStart(disposable));
    }

    private static ObservableSource<JSONObject> fetchSubscriptionStatus(Boolean b1) throws Exception {
        // The status request sends an empty JSON object; the Boolean seeded by just(true) is
        // ignored.
        return PaymentRequests.requestPaymentInfo("cyvabexSubscriptionStatus", "{}");
    }

    private static void reportVipQueryOk(JSONObject object) throws Exception {
        EventTracker.trackEventPairs(App.getInstance(), "cyvabexVipQueryResult", "result", "ok");
    }

    private static void reportVipQueryFail(Throwable e1) throws Exception {
        // The error is read as a CodedException so its code can be tracked by name, with
        // not_connected passed to codeToName as the second argument.
        CodedException e = (CodedException) e1;
        EventTracker.trackEventPairs(App.getInstance(), "cyvabexVipQueryResult", "result", "fail", "error", CodedException.codeToName(e.getCode(), "not_connected"));
    }

    private static Pair parseExpireTimes(JSONObject object) throws Exception {
        // An expiry counts only when its flag is true, otherwise 0 is stored; for example,
        // {isPlus:false, plusExpireTime:500} yields 0 for Plus. optBoolean and optLong give false
        // and 0 for missing keys, so a partial reply does not throw here.
        long plusExpire = object.optBoolean("isPlus") ? object.optLong("plusExpireTime") : 0;
        long premiumExpire = object.optBoolean("isPremium") ? object.optLong("premiumExpireTime") : 0;
        return new Pair(plusExpire, premiumExpire);
    }

    private static void saveExpireTimes(Pair pair) throws Exception {
        // First holds the Plus expiry and second the Premium expiry, both boxed Longs built by
        // parseExpireTimes.
        PlusManager.saveExpireTime(App.getInstance(), "", (Long) pair.getFirst());
        PremiumManager.updatePremium(App.getInstance(), "", (Long) pair.getSecond());
    }

    /**
     * Replaces the saved pair with true, so queryVip's success value carries no data.
     */
    private static Boolean alwaysTrue(Pair pair) throws Exception {
        return true;
    }

    private static void reportVipQueryStart(Disposable disposable) throws Exception {
        EventTracker.trackEventPairs(App.getInstance(), "cyvabexVipQuery");
    }


    /**
     * Returns the family date of the person behind o, unwrapping each wrapper type to its server
     * friend or contact. A missing inner object gives 0, and so does any other type, null
     * included.
     */
    public static long getPlusExpireTime(Object o) {
        if (o instanceof ServerFriend) {
            return ((ServerFriend) o).getFamilyDate();
        } else if (o instanceof FacebookFriend) {
            return ((FacebookFriend) o).getServerFriend() != null ? ((FacebookFriend) o).getServerFriend().getFamilyDate() : 0;
        } else if (o instanceof ServerMember) {
            ServerMember serverMember = (ServerMember) o;
            return serverMember.getFriend() != null ? serverMember.getFriend().getFamilyDate() : 0;
        } else if (o instanceof Conversation) {
            Conversation conversation = (Conversation) o;
            return conversation.getServerFriend() != null ? conversation.getServerFriend().getFamilyDate() : 0;
        } else if (o instanceof CallConversation) {
            CallConversation conversation = (CallConversation) o;
            return conversation.getContact() != null ? conversation.getContact().getFamilyDate() : 0;
        } else if (o instanceof CallConversation2) {
            CallConversation2 conversation = (CallConversation2) o;
            return conversation.getContact() != null ? conversation.getContact().getFamilyDate() : 0;
        } else if (o instanceof ContactRecord) {
            ContactRecord conversation = (ContactRecord) o;
            return conversation.getServerFriend() != null ? conversation.getServerFriend().getFamilyDate() : 0;
        } else if (o instanceof RecommendContact) {
            RecommendContact conversation = (RecommendContact) o;
            return conversation.getServerContact() != null ? conversation.getServerContact().getFamilyDate() : 0;
        } else if (o instanceof Person) {
            return ((Person) o).getFamilyDate();
        } else {
            return 0;
        }
    }

    /**
     * Unwraps o the same way as getPlusExpireTime but reads the premium date, with the same 0
     * fallback.
     */
    public static long getPremiumExpireTime(Object o) {
        if (o instanceof ServerFriend) {
            return ((ServerFriend) o).getPremiumDate();
        } else if (o instanceof FacebookFriend) {
            return ((FacebookFriend) o).getServerFriend() != null ? ((FacebookFriend) o).getServerFriend().getPremiumDate() : 0;
        } else if (o instanceof ServerMember) {
            ServerMember serverMember = (ServerMember) o;
            return serverMember.getFriend() != null ? serverMember.getFriend().getPremiumDate() : 0;
        } else if (o instanceof Conversation) {
            Conversation conversation = (Conversation) o;
            return conversation.getServerFriend() != null ? conversation.getServerFriend().getPremiumDate() : 0;
        } else if (o instanceof CallConversation) {
            CallConversation conversation = (CallConversation) o;
            return conversation.getContact() != null ? conversation.getContact().getPremiumDate() : 0;
        } else if (o instanceof CallConversation2) {
            CallConversation2 conversation = (CallConversation2) o;
            return conversation.getContact() != null ? conversation.getContact().getPremiumDate() : 0;
        } else if (o instanceof ContactRecord) {
            ContactRecord conversation = (ContactRecord) o;
            return conversation.getServerFriend() != null ? conversation.getServerFriend().getPremiumDate() : 0;
        } else if (o instanceof RecommendContact) {
            RecommendContact conversation = (RecommendContact) o;
            return conversation.getServerContact() != null ? conversation.getServerContact().getPremiumDate() : 0;
        } else if (o instanceof Person) {
            return ((Person) o).getPremiumDate();
        } else {
            return 0;
        }
    }

    /**
     * Unwraps o the same way again but reads the plus date. ConfParticipant yields 0, and only
     * this method logs an error for an unknown type, null included.
     */
    public static long getVipExpireTime(Object o) {
        if (o instanceof ServerFriend) {
            return ((ServerFriend) o).getPlusDate();
        } else if (o instanceof FacebookFriend) {
            return ((FacebookFriend) o).getServerFriend() != null ? ((FacebookFriend) o).getServerFriend().getPlusDate() : 0;
        } else if (o instanceof ServerMember) {
            ServerMember serverMember = (ServerMember) o;
            return serverMember.getFriend() != null ? serverMember.getFriend().getPlusDate() : 0;
        } else if (o instanceof Conversation) {
            Conversation conversation = (Conversation) o;
            return conversation.getServerFriend() != null ? conversation.getServerFriend().getPlusDate() : 0;
        } else if (o instanceof CallConversation) {
            CallConversation conversation = (CallConversation) o;
            return conversation.getContact() != null ? conversation.getContact().getPlusDate() : 0;
        } else if (o instanceof CallConversation2) {
            CallConversation2 conversation = (CallConversation2) o;
            return conversation.getContact() != null ? conversation.getContact().getPlusDate() : 0;
        } else if (o instanceof ContactRecord) {
            ContactRecord conversation = (ContactRecord) o;
            return conversation.getServerFriend() != null ? conversation.getServerFriend().getPlusDate() : 0;
        } else if (o instanceof RecommendContact) {
            RecommendContact conversation = (RecommendContact) o;
            return conversation.getServerContact() != null ? conversation.getServerContact().getPlusDate() : 0;
        } else if (o instanceof ConfParticipant) {
            ConfParticipant participant = (ConfParticipant) o;
            return 0;
        } else if (o instanceof Person) {
            return ((Person) o).getPlusDate();
        } else {
            Logger.error("VipManager", "Unknown obj, " + o);
            return 0;
        }
    }

    public static Observable<JSONObject> subscribe(Context context, com.zenrimex.cyvabex.purchase.PurchaseInfo purchaseInfo, String title,
                                                   String price, String currency, PurchaseManager purchaseManager, String skuType) {
        // Passes an empty gift receiver to the full overload.
        return subscribe(context, purchaseInfo, title, price, currency, "", purchaseManager, skuType);
    }

    public static Observable<JSONObject> subscribe(Context context, com.zenrimex.cyvabex.purchase.PurchaseInfo purchaseInfo, String title,
                                                   String price, String currency, String giftReceiver, PurchaseManager purchaseManager, String skuType) {
        // Copies sku, order id and token into this package's PurchaseInfo, together with the
        // application context, transfer false and the display fields. Tracking, the request and
        // the result report all read this one object.
        PurchaseInfo purchaseInfo1 = new PurchaseInfo(
                context.getApplicationContext(), purchaseInfo.getSku(), purchaseInfo.getOrderId(), purchaseInfo.getPurchaseToken(),
                false, title, price, currency, giftReceiver);
        // Runs one item through these steps: track, post, turn an error into a reason JSON,
        // report, fail unless reason is 1, save expiry times, then acknowledge. Each zipWith with
        // Observable.just only attaches a fixed value to that single item. acknowledge receives
        // the caller's purchaseInfo, not purchaseInfo1.
        return Observable.just(purchaseInfo1)
                .doOnNext(info -> recordPurchase(info))
                .compose(RxDisposables.connectedToMain())
                .flatMap(info -> postSubscription(purchaseManager, skuType, info))
                .onErrorResumeNext(e -> {
                    // Turns a request failure into an ordinary item so that handleSubscribeResult
                    // still reports the failure; checkSubscribeReason then fails the chain with
                    // the code.
                    return onSubscribeError(purchaseManager, purchaseInfo, skuType, e);
                })
                .zipWith(Observable.just(purchaseInfo1), (json, info) -> handleSubscribeResult(json, info))
                .map(json -> checkSubscribeReason(json))
                .zipWith(Observable.just(purchaseInfo1.getContext()), (json, ctx) -> applySubscribeExpireTimes(json, ctx))
                .flatMap(json -> verifyAfterSubscribe(purchaseManager, purchaseInfo, skuType, json));
    }

    private static void recordPurchase(PurchaseInfo info) throws Exception {
        PayServerTracker.reportPayServer(info.getContext(), info.getCurrency(), info.getRegion(),
                info.getPrice(), info.getProductId());
    }

    /**
     * Sends the product id under both subscriptionId and productId, and the token under both token
     * and purchaseToken. The request name comes from purchaseManager.getDescription(1, skuType).
     */
    private static ObservableSource<JSONObject> postSubscription(PurchaseManager purchaseManager, String skuType, PurchaseInfo info) throws Exception {
        JSONObject params = new JSONObject();
        params.put("packageName", info.getContext().getPackageName());
        params.put("subscriptionId", info.getProductId());
        params.put("productId", info.getProductId());
        params.put("orderId", info.getOrderId());
        params.put("token", info.getPurchaseToken());
        params.put("purchaseToken", info.getPurchaseToken());
        // transfer is sent as the string "true" or "false", not as a JSON boolean.
        params.put("transfer", String.valueOf(info.isTransfer()));
        params.put("giftReceiver", info.getGiftReceiver());
        return PaymentRequests.requestPaymentInfo(purchaseManager.getDescription(1, skuType), params.toString());
    }

    private static ObservableSource<JSONObject> onSubscribeError(PurchaseManager purchaseManager, com.zenrimex.cyvabex.purchase.PurchaseInfo purchaseInfo, String skuType, Throwable e) throws Exception {
        logVip("Vip subscribe fail:" + CodedException.describe(e));
        CodedException ee = (CodedException) e;
        boolean needAck = false;
        // An empty detail skips parsing and leaves needAck false.
        if (!TextUtils.isEmpty(ee.getDetail())) {
            // The detail is parsed as JSON and its MtcPaymentInformationKey object is read.
            // needAck becomes true only when that object's reason is 2036 and its reasonDetail
            // contains the text 2000.
            JSONObject detail = new JSONObject(ee.getDetail()).optJSONObject("MtcPaymentInformationKey");
            int reason = detail.optInt("reason");
            if (2036 == reason) {
                String reasonDetail = detail.optString("reasonDetail");
                if (!TextUtils.isEmpty(reasonDetail) && reasonDetail.contains(String.valueOf(2000))) {
                    needAck = true;
                }
            }
        }

        // The error code becomes the reason, so the downstream steps treat it like a server reply.
        // For example, code 5 yields {reason:5}, which is reported as a failure and then thrown.
        JSONObject json = new JSONObject();
        json.put("reason", ((CodedException) e).getCode());
        return Observable.just(new Pair(json, needAck))
                .flatMap(pair -> acknowledgeIfNeeded(purchaseManager, purchaseInfo, skuType, pair));
    }

    /**
     * Acknowledges the store purchase before passing the reason JSON on. An acknowledge error
     * becomes false and the boolean is dropped, so the same reason JSON comes out either way.
     */
    private static ObservableSource acknowledgeIfNeeded(PurchaseManager purchaseManager, com.zenrimex.cyvabex.purchase.PurchaseInfo purchaseInfo, String skuType, Pair pair) throws Exception {
        boolean needAck = (Boolean) pair.getSecond();
        if (needAck) {
            return purchaseManager.acknowledge(purchaseInfo, skuType)
                    .onErrorReturnItem(false)
                    .zipWith(Observable.just((JSONObject) pair.getFirst()), (success, json) -> keepJsonForQuery(success, json));
        }
        // Without the acknowledge case, the reason JSON goes straight on.
        return Observable.just(pair.getFirst());
    }

    /**
     * Reports the result to PayServerTracker by reason. 1 counts as success; any other value,
     * including 0 for a missing key, is reported as a failure under the reason's name.
     */
    private static JSONObject handleSubscribeResult(JSONObject json, PurchaseInfo info) throws Exception {
        int reason = json.optInt("reason");
        if (reason == 1) {
            PayServerTracker.reportPayServerSuccess(info.getContext(), info.getCurrency(),
                    info.getRegion(), info.getPrice(), info.getProductId());
        } else {
            PayServerTracker.reportPayServerFailure(info.getContext(), info.getCurrency(),
                    info.getRegion(), info.getPrice(), info.getProductId(), CodedException.codeToName(reason));
        }
        return json;
    }

    /**
     * Fails the chain for any reason other than 1. Exceptions.propagate lets the map lambda throw
     * the CodedException, wrapping it only if it is a checked exception.
     */
    private static JSONObject checkSubscribeReason(JSONObject json) throws Exception {
        int reason = json.optInt("reason");
        if (reason != 1) {
            throw Exceptions.propagate(new CodedException(reason));
        }
        return json;
    }

    /**
     * Reached only on reason 1. Stores both expiry times, each 0 when its flag is false or
     * missing, and returns the reply unchanged.
     */
    private static JSONObject applySubscribeExpireTimes(JSONObject json, Context context) throws Exception {
        long plusExpire = json.optBoolean("isPlus") ? json.optLong("plusExpireTime") : 0;
        long premiumExpire = json.optBoolean("isPremium") ? json.optLong("premiumExpireTime") : 0;
        PlusManager.saveExpireTime(context, "", plusExpire);
        PremiumManager.updatePremium(context, "", premiumExpire);
        return json;
    }

    /**
     * Acknowledges the purchase after the server accepted it. Errors turn into false and the
     * boolean is dropped, so an acknowledge failure does not fail subscribe, and the server reply
     * is what subscribers receive.
     */
    private static ObservableSource<JSONObject> verifyAfterSubscribe(PurchaseManager purchaseManager, com.zenrimex.cyvabex.purchase.PurchaseInfo purchaseInfo, String skuType, JSONObject json) throws Exception {
        return purchaseManager.acknowledge(purchaseInfo, skuType)
                .onErrorReturnItem(false)
                .zipWith(Observable.just(json), (success, js) -> keepJsonForVerify(success, js));
    }

    /**
     * Follows the same steps as subscribe, with three differences: the request is retried, the
     * 2036/2000 error case runs checkPurchased instead of acknowledge, and the final step is also
     * checkPurchased.
     */
    public static Observable<JSONObject> consume(Context context, com.zenrimex.cyvabex.purchase.PurchaseInfo purchaseInfo, String title,
                                                 String price, String currency, PurchaseManager purchaseManager, String skuType) {
        // Unlike subscribe's copy, this one also carries the purchase time and has no gift
        // receiver.
        PurchaseInfo purchaseInfo1 = new PurchaseInfo(
                context.getApplicationContext(), purchaseInfo.getSku(), purchaseInfo.getOrderId(),
                purchaseInfo.getPurchaseToken(), purchaseInfo.getPurchaseTime(),
                false, title, price, currency);
        return Observable.just(purchaseInfo1)
                .doOnNext(info -> recordConsume(info))
                .compose(RxDisposables.connectedToMain())
                .flatMap(info -> postConsume(purchaseManager, skuType, info))
                .onErrorResumeNext(e -> {
                    // Turns an error into a reason JSON the same way subscribe does, through
                    // onConsumeError.
                    return onConsumeError(purchaseManager, context, purchaseInfo, skuType, e);
                })
                .zipWith(Observable.just(purchaseInfo1), (json, info) -> handleConsumeResult(json, info))
                .map(json -> checkConsumeReason(json))
                .zipWith(Observable.just(purchaseInfo1.getContext()),
                        (json, ctx) -> applyConsumeExpireTimes(json, ctx))
                .flatMap(json -> verifyAfterConsume(purchaseManager, context, purchaseInfo, skuType, json));
    }

    private static void recordConsume(PurchaseInfo info) throws Exception {
        PayServerTracker.reportPayServer(info.getContext(), info.getCurrency(), info.getRegion(),
                info.getPrice(), info.getProductId());
    }

    /**
     * Sends only package, product id, order id and token. The request name comes from getLocale(1,
     * skuType) rather than getDescription.
     */
    private static ObservableSource<JSONObject> postConsume(PurchaseManager purchaseManager, String skuType, PurchaseInfo info) throws Exception {
        JSONObject params = new JSONObject();
        params.put("packageName", info.getContext().getPackageName());
        params.put("productId", info.getProductId());
        params.put("orderId", info.getOrderId());
        params.put("token", info.getPurchaseToken());
        // Failed requests are retried every 500 ms until the overall timeout is hit
        return PaymentRequests.requestPaymentInfo(purchaseManager.getLocale(1, skuType), params.toString())
                .retryWhen(errors -> retryOnError(errors))
                .timeout(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Every upstream error becomes a 500 ms timer whose tick makes retryWhen resubscribe the
     * request; no retry count is kept here.
     */
    private static ObservableSource retryOnError(Observable o) throws Exception {
        return o.flatMap((Function<Throwable, Observable>) e -> retryDelay(e));
    }

    private static Observable retryDelay(Throwable throwable) throws Exception {
        return Observable.timer(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Mirrors onSubscribeError, but the 2036/2000 case sets needCheck and leads to checkPurchased
     * rather than acknowledge.
     */
    private static ObservableSource<JSONObject> onConsumeError(PurchaseManager purchaseManager, Context context, com.zenrimex.cyvabex.purchase.PurchaseInfo purchaseInfo, String skuType, Throwable e) throws Exception {
        logVip("Vip consume fail:" + CodedException.describe(e));
        CodedException ee = (CodedException) e;
        boolean needCheck = false;
        if (!TextUtils.isEmpty(ee.getDetail())) {
            JSONObject detail = new JSONObject(ee.getDetail()).optJSONObject("MtcPaymentInformationKey");
            int reason = detail.optInt("reason");
            if (2036 == reason) {
                String reasonDetail = detail.optString("reasonDetail");
                if (!TextUtils.isEmpty(reasonDetail) && reasonDetail.contains(String.valueOf(2000))) {
                    needCheck = true;
                }
            }
        }

        JSONObject json = new JSONObject();
        json.put("reason", ((CodedException) e).getCode());
        return Observable.just(new Pair(json, needCheck))
                .flatMap(pair -> checkPurchasedIfNeeded(purchaseManager, context, purchaseInfo, skuType, pair));
    }

    /**
     * When needCheck is set, runs checkPurchased and ignores its outcome, errors included, then
     * emits the reason JSON.
     */
    private static ObservableSource checkPurchasedIfNeeded(PurchaseManager purchaseManager, Context context, com.zenrimex.cyvabex.purchase.PurchaseInfo purchaseInfo, String skuType, Pair pair) throws Exception {
        boolean needCheck = (Boolean) pair.getSecond();
        if (needCheck) {
            return purchaseManager.checkPurchased(context, purchaseInfo, skuType)
                    .onErrorReturnItem(false)
                    .zipWith(Observable.just((JSONObject) pair.getFirst()),
                            (success, json) -> keepJsonForConsume(success, json));
        }
        return Observable.just(pair.getFirst());
    }

    private static JSONObject handleConsumeResult(JSONObject json, PurchaseInfo info) throws Exception {
        // getInt throws JSONException when reason is absent, which errors the chain instead of
        // reporting a failure.
        int reason = json.getInt("reason");
        if (reason == 1) {
            PayServerTracker.reportPayServerSuccess(info.getContext(), info.getCurrency(),
                    info.getRegion(), info.getPrice(), info.getProductId());
        } else {
            PayServerTracker.reportPayServerFailure(info.getContext(), info.getCurrency(),
                    info.getRegion(), info.getPrice(), info.getProductId(), CodedException.codeToName(reason));
        }
        return json;
    }

    private static JSONObject checkConsumeReason(JSONObject json) throws Exception {
        int reason = json.getInt("reason");
        if (reason != 1) {
            throw Exceptions.propagate(new CodedException(reason));
        }
        return json;
    }

    private static JSONObject applyConsumeExpireTimes(JSONObject json, Context context) throws Exception {
        // Uses strict getters, so a missing isPlus or isPremium, or a true flag without its
        // expiry, errors the chain with JSONException before either time is saved.
        long plusExpire = json.getBoolean("isPlus") ? json.getLong("plusExpireTime") : 0;
        long premiumExpire = json.getBoolean("isPremium") ? json.getLong("premiumExpireTime") : 0;
        PlusManager.saveExpireTime(context, "", plusExpire);
        PremiumManager.updatePremium(context, "", premiumExpire);
        return json;
    }

    /**
     * Checks the purchase after the server accepted the consume; the check's result and errors are
     * dropped, and the server reply is passed on.
     */
    private static ObservableSource<JSONObject> verifyAfterConsume(PurchaseManager purchaseManager, Context context, com.zenrimex.cyvabex.purchase.PurchaseInfo purchaseInfo, String skuType, JSONObject json) throws Exception {
        return purchaseManager.checkPurchased(context, purchaseInfo, skuType)
                .onErrorReturnItem(false)
                .zipWith(Observable.just(json), (success, js) -> keepJsonForSubscribe(success, js));
    }

    /**
     * Zip combiner that drops the check result and returns the JSON; verifyAfterConsume uses it.
     */
    private static JSONObject keepJsonForSubscribe(Boolean success, JSONObject json) throws Exception {
        return json;
    }

    /**
     * Zip combiner used by checkPurchasedIfNeeded; the reason JSON passes through whatever
     * checkPurchased returned.
     */
    private static JSONObject keepJsonForConsume(Boolean success, JSONObject json) throws Exception {
        return json;
    }

    /**
     * Zip combiner used by verifyAfterSubscribe; the acknowledge result is dropped.
     */
    private static JSONObject keepJsonForVerify(Boolean success, JSONObject json) throws Exception {
        return json;
    }

    /**
     * Zip combiner used by acknowledgeIfNeeded; the reason JSON passes through unchanged.
     */
    private static JSONObject keepJsonForQuery(Boolean success, JSONObject json) throws Exception {
        return json;
    }
}
