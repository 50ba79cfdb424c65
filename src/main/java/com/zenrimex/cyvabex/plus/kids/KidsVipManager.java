/*
 * Reads and updates the kids paid-plan state kept in ProfileManager. The simple checks compare the
 * stored due time or user type with the clock or with fixed cutoffs. queryKidsVip asks the payment
 * server for the current status and writes it back. subscribe and consume send a store purchase to
 * the server, fold request errors into a result carrying only a reason code, log success or
 * failure, fail the stream unless the reason is 1, save the returned state, and then call
 * PurchaseManager. Every write goes through saveVipState, which skips writing when the due time
 * has not changed.
 */
package com.zenrimex.cyvabex.plus.kids;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.analytics.PayServerTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.plus.PlusPurchaseInfo;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.rx.PaymentRequests;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.ChannelUtils;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class KidsVipManager {

    /**
     * The due time is in milliseconds since the epoch, the same unit as currentTimeMillis, so a
     * due of 0 (saved whenever the server reports isVip false) always reads as not paid.
     */
    public static boolean isVip(Context context) {
        // 判断付费是否有效
        return ProfileManager.getInstance(context).getKidsVipDue() > System.currentTimeMillis();
    }

    /**
     * The gap is in milliseconds: 70 × 365 × 86,400,000 = 2,207,520,000,000. An expired or zero
     * due time gives a negative gap and so false.
     */
    public static boolean isLifetimeVip(Context context) {
        long gap = ProfileManager.getInstance(context).getKidsVipDue() - System.currentTimeMillis();
        // more than 70 years (of 365 days) left
        return gap > 2207520000000L;
    }

    /**
     * User type comes from the server's userType field through saveVipState; 0, which optInt
     * yields when the field is absent, makes this false.
     */
    public static boolean hasKidsPlan(Context context) {
        // 判断是否有付费意向
        return ProfileManager.getInstance(context).getKidsUserType() > 0;
    }

    /**
     * Amazon and Google Play builds are eligible only when the stored sign-up date is at or before
     * a fixed cutoff for that channel, and any other channel is always eligible. Amazon is tested
     * first, so a build matching both channels uses the Amazon cutoff.
     */
    public static boolean isKidsPromoEligible(Context context) {
        // 判断是否满足kids计划注册条件
        if (ChannelUtils.isAmazon(context)) {
            return ProfileManager.getInstance(context).getSignUpDate() <= 1571151600;
        } else if (ChannelUtils.isGooglePlay(context)) {
            return ProfileManager.getInstance(context).getSignUpDate() <= 1566622020;
        } else {
            return true;
        }
    }

    public static boolean isKidsTipDue(Context context) {
        // The tip is due once 72 × 60 × 60 × 1000 = 259,200,000 ms have passed since the stored
        // notice time. The long literal at the end makes the last multiplication long. With a
        // stored time of 0 the gap is the whole current time, so the tip is due.
        return (System.currentTimeMillis() - AppPrefs.getKidsNoticeShownTime(context)) >= 72 * 60 * 60 * 1000L;
    }

    /**
     * Request errors are reported as a failed query by doOnError and then replaced with false by
     * onErrorReturnItem, so subscribers never receive an error. An exception from parseVipInfo or
     * saveVipInfo skips the failure report, because doOnError sits upstream of them, but still
     * becomes false. On success the parsed state is saved before true is emitted.
     */
    public static Observable<Boolean> queryKidsVip() {
        return Observable.just(true)
                .compose(RxDisposables.connectedToMain())
                .flatMap(new Function<Boolean, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(Boolean aBoolean) throws Exception {
                        return loadKidsSubStatus(aBoolean);
                    }
                })
                .doOnNext(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject json) throws Exception {
                        reportQueryOk(json);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        reportQueryFail(error);
                    }
                })
                .map(new Function<JSONObject, Pair<Integer, Long>>() {
                    @Override
                    public Pair<Integer, Long> apply(JSONObject json) throws Exception {
                        return parseVipInfo(json);
                    }
                })
                .doOnNext(new Consumer<Pair<Integer, Long>>() {
                    @Override
                    public void accept(Pair<Integer, Long> pair) throws Exception {
                        saveVipInfo(pair);
                    }
                })
                .map(new Function<Pair<Integer, Long>, Boolean>() {
                    @Override
                    public Boolean apply(Pair<Integer, Long> pair) throws Exception {
                        return isVipInfoValid(pair);
                    }
                })
                .onErrorReturnItem(false)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        reportQueryStart(disposable);
                    }
                });
    }

    /**
     * The argument is ignored; the request always names kidsSubStatus and sends an empty JSON
     * object as its body.
     */
    private static ObservableSource loadKidsSubStatus(Boolean aBoolean) throws Exception {
        return PaymentRequests.requestPaymentInfo("kidsSubStatus", "{}");
    }

    private static void reportQueryOk(JSONObject json) throws Exception {
        EventTracker.trackEventPairs(
                App.getInstance(),
                "kidsVipQueryResult",
                new String[]{"result", "ok"}
        );
    }

    /**
     * The error is reported by the name of its CodedException code, with not_connected passed to
     * codeToName as its second argument.
     */
    private static void reportQueryFail(Throwable error) throws Exception {
        EventTracker.trackEventPairs(
                App.getInstance(),
                "kidsVipQueryResult",
                new String[]{"result", "fail", "error", CodedException.codeToName(
                        ((CodedException) error).getCode(), "not_connected")}
        );
    }

    /**
     * expireTime is kept only when isVip is true and is otherwise 0. For example, a reply of isVip
     * false, expireTime 5000 and userType 2 gives the pair (2, 0); missing fields read as false
     * and 0.
     */
    private static Pair<Integer, Long> parseVipInfo(JSONObject json) throws Exception {
        long expireTime = 0;
        if (json.optBoolean("isVip")) {
            expireTime = json.optLong("expireTime");
        }
        return new Pair<Integer, Long>(
                json.optInt("userType"),
                expireTime
        );
    }

    /**
     * An empty sku is passed, so saveVipState leaves the stored sku as it is; only subscribe and
     * consume record one.
     */
    private static void saveVipInfo(Pair<Integer, Long> pair) throws Exception {
        saveVipState(App.getInstance(), "", pair.getFirst(), pair.getSecond());
    }

    /**
     * The pair is ignored, so the query yields true whenever the chain reaches this step without
     * an error.
     */
    private static Boolean isVipInfoValid(Pair<Integer, Long> pair) throws Exception {
        return true;
    }

    private static void reportQueryStart(Disposable disposable) throws Exception {
        EventTracker.trackEventPairs(
                App.getInstance(),
                "kidsVipQuery",
                new String[0]
        );
    }

    /**
     * The purchase is logged, sent to the server, and any request error is folded into a
     * {"reason": code} object. The result is then logged as a success or failure, and any reason
     * other than 1 is thrown as a CodedException. A successful reply is saved together with the
     * purchase's sku and then acknowledged through PurchaseManager. The acknowledge outcome,
     * including its errors, is discarded, and the server JSON is what gets emitted.
     */
    public static Observable<JSONObject> subscribe(final Context context, final PurchaseInfo info, final String productId,
                                                   final String price, final String currency, final PurchaseManager manager,
                                                   final String method) {
        // This one object feeds both the server request and, through the first zipWith, the result
        // logging, so both report the same product, price and currency.
        final PlusPurchaseInfo kidsInfo = new PlusPurchaseInfo(
                context.getApplicationContext(),
                info.getSku(),
                info.getOrderId(),
                info.getPurchaseToken(),
                false,
                productId,
                price,
                currency,
                ""
        );
        return Observable.just(kidsInfo)
                .doOnNext(new Consumer<PlusPurchaseInfo>() {
                    @Override
                    public void accept(PlusPurchaseInfo info) throws Exception {
                        logPurchase(info);
                    }
                })
                .compose(RxDisposables.connectedToMain())
                .flatMap(new Function<PlusPurchaseInfo, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(PlusPurchaseInfo purchaseInfo) throws Exception {
                        return requestSubscribe(manager, method, purchaseInfo);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> apply(Throwable error) throws Exception {
                        return handleSubscribeError(manager, info, method, error);
                    }
                })
                .zipWith(Observable.just(kidsInfo), new BiFunction<JSONObject, PlusPurchaseInfo, JSONObject>() {
                    @Override
                    public JSONObject apply(JSONObject json, PlusPurchaseInfo kidsInfo) throws Exception {
                        return logSubscribeResult(json, kidsInfo);
                    }
                })
                .map(new Function<JSONObject, JSONObject>() {
                    @Override
                    public JSONObject apply(JSONObject json) throws Exception {
                        return checkSubscribeReason(json);
                    }
                })
                .zipWith(Observable.just(new Pair<Context, String>(context.getApplicationContext(), info.getSku())),
                        new BiFunction<JSONObject, Pair<Context, String>, JSONObject>() {
                    @Override
                    public JSONObject apply(JSONObject json, Pair<Context, String> pair) throws Exception {
                        return saveVipFromSubscribe(json, pair);
                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(JSONObject json) throws Exception {
                        return verifySubscribe(manager, info, method, json);
                    }
                });
    }

    private static void logPurchase(PlusPurchaseInfo info) throws Exception {
        PayServerTracker.reportPayServer(
                info.getContext(),
                info.getProductName(),
                info.getPriceText(),
                info.getCurrency(),
                info.getProductId()
        );
    }

    /**
     * The body carries the package name, the product id as subscriptionId, the store order id and
     * token, and getTransfer as a string. The endpoint name comes from manager.getDescription(4,
     * method).
     */
    private static ObservableSource requestSubscribe(PurchaseManager manager,
                                                     String method,
                                                     PlusPurchaseInfo purchaseInfo) throws Exception {
        JSONObject rq = new JSONObject();
        rq.put("packageName", purchaseInfo.getContext().getPackageName());
        rq.put("subscriptionId", purchaseInfo.getProductId());
        rq.put("orderId", purchaseInfo.getOrderId());
        rq.put("token", purchaseInfo.getToken());
        rq.put("transfer", String.valueOf(purchaseInfo.getTransfer()));
        return PaymentRequests.requestPaymentInfo(manager.getDescription(4, method),
                rq.toString());
    }

    /**
     * The error is cast to CodedException and its detail is parsed as JSON to set isAlready. The
     * object passed on holds only the outer code, so code 2036 gives {"reason": 2036}. Unless that
     * code is 1, checkSubscribeReason later fails the stream, even when the isAlready path has
     * acknowledged the purchase.
     */
    private static ObservableSource handleSubscribeError(final PurchaseManager manager,
                                                         final PurchaseInfo info,
                                                         final String method,
                                                         Throwable throwable) throws Exception {
        Logger.error("KidsVipManager", "Kids subscribe fail:" + CodedException.describe(throwable));
        CodedException ce = (CodedException) throwable;
        boolean isAlready = false;
        if (!TextUtils.isEmpty(ce.getDetail())) {
            // follow-up check only for reason 2036 whose detail contains 2000
            JSONObject json = new JSONObject(ce.getDetail()).optJSONObject("MtcPaymentInformationKey");
            isAlready = 2036 == json.optInt("reason") &&
                    !TextUtils.isEmpty(json.optString("reasonDetail")) &&
                    json.optString("reasonDetail").contains(String.valueOf(2000));
        }
        final JSONObject json = new JSONObject();
        json.put("reason", ce.getCode());
        return Observable.just(new Pair<JSONObject, Boolean>(json, isAlready))
                .flatMap(new Function<Pair<JSONObject, Boolean>, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(Pair<JSONObject, Boolean> pair) throws Exception {
                        return handleSubscribeResult(manager, info, method, pair);
                    }
                });
    }

    /**
     * When isAlready is true, the purchase is acknowledged first; acknowledge errors become false
     * and are dropped, and the reason object is emitted afterwards. Otherwise the reason object is
     * emitted at once.
     */
    private static ObservableSource handleSubscribeResult(final PurchaseManager manager,
                                                          final PurchaseInfo info,
                                                          final String method,
                                                          Pair<JSONObject, Boolean> pair) throws Exception {
        if (pair.getSecond()) {
            return manager.acknowledge(info, method)
                    .onErrorReturnItem(false)
                    .zipWith(Observable.just(pair.getFirst()), new BiFunction<Boolean, JSONObject, JSONObject>() {
                        @Override
                        public JSONObject apply(Boolean r, JSONObject json) throws Exception {
                            return keepSubscribeVerify(r, json);
                        }
                    });
        } else {
            return Observable.just(pair.getFirst());
        }
    }

    /**
     * This is reached only after a reply with reason 1 has been saved. The Boolean from
     * acknowledge is dropped by keepConsumeResult, so the subscriber gets the server JSON whether
     * or not the acknowledgement worked.
     */
    private static ObservableSource verifySubscribe(PurchaseManager manager, PurchaseInfo info, String method,
                                                    JSONObject json) throws Exception {
        return manager.acknowledge(info, method)
                .onErrorReturnItem(false)
                .zipWith(Observable.just(json), new BiFunction<Boolean, JSONObject, JSONObject>() {
                    @Override
                    public JSONObject apply(Boolean r, JSONObject json) throws Exception {
                        return keepConsumeResult(r, json);
                    }
                });
    }

    /**
     * Reason 1 is the only success value. Every other value, including 0 from a missing field, is
     * reported as a failure under codeToName(reason), and the JSON is returned unchanged.
     */
    private static JSONObject logSubscribeResult(JSONObject json, PlusPurchaseInfo kidsInfo) throws Exception {
        int reason = json.optInt("reason");
        if (reason == 1) {
            PayServerTracker.reportPayServerSuccess(kidsInfo.getContext(),
                    kidsInfo.getProductName(),
                    kidsInfo.getPriceText(),
                    kidsInfo.getCurrency(),
                    kidsInfo.getProductId());
        } else {
            PayServerTracker.reportPayServerFailure(kidsInfo.getContext(),
                    kidsInfo.getProductName(),
                    kidsInfo.getPriceText(),
                    kidsInfo.getCurrency(),
                    kidsInfo.getProductId(),
                    CodedException.codeToName(reason));
        }
        return json;
    }

    /**
     * Any reason other than 1 ends the stream with CodedException(reason), so a reply without the
     * field fails with code 0. Exceptions.propagate hands back a RuntimeException as it is and
     * wraps a checked one.
     */
    private static JSONObject checkSubscribeReason(JSONObject json) throws Exception {
        int reason = json.optInt("reason");
        if (reason != 1) {
            throw Exceptions.propagate(new CodedException(reason));
        } else {
            return json;
        }
    }

    /**
     * This uses the same isVip rule as parseVipInfo, but passes the purchase's sku, so
     * saveVipState records the sku along with the new due time.
     */
    private static JSONObject saveVipFromSubscribe(JSONObject json, Pair<Context, String> pair) throws Exception {
        long expireTime = 0;
        if (json.optBoolean("isVip")) {
            expireTime = json.optLong("expireTime");
        }
        saveVipState(pair.getFirst(), pair.getSecond(), json.optInt("userType"), expireTime);
        return json;
    }

    /**
     * Follows the same steps as subscribe, with these differences: the request goes to
     * manager.getLocale(4, method), uses productId instead of subscriptionId, has no transfer
     * field and is retried on error. Both the isAlready follow-up and the final step call
     * checkPurchased instead of acknowledge.
     */
    public static Observable<JSONObject> consume(final Context context, final PurchaseInfo info, final String productId, final
                                                 String price, final String currency, final PurchaseManager manager, final String method) {
        final PlusPurchaseInfo kidsInfo = new PlusPurchaseInfo(context.getApplicationContext(), info
                .getSku(), info.getOrderId(), info.getPurchaseToken(), info.getPurchaseTime(), false, productId, price, currency);
        return Observable.just(kidsInfo).doOnNext(new Consumer<PlusPurchaseInfo>() {
            @Override
            public void accept(PlusPurchaseInfo info) throws Exception {
                logConsume(info);
            }
        }).compose(RxDisposables.connectedToMain()).flatMap(new Function<PlusPurchaseInfo, ObservableSource<JSONObject>>() {
            @Override
            public ObservableSource<JSONObject> apply(PlusPurchaseInfo purchaseInfo) throws Exception {
                return requestConsume(manager, method, purchaseInfo);
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JSONObject>>() {
            @Override
            public ObservableSource<? extends JSONObject> apply(Throwable error) throws Exception {
                return handleConsumeError(manager, context, info, method, error);
            }
        }).zipWith(Observable.just(kidsInfo), new BiFunction<JSONObject, PlusPurchaseInfo, JSONObject>() {
            @Override
            public JSONObject apply(JSONObject json, PlusPurchaseInfo kidsInfo) throws Exception {
                return logConsumeResult(json, kidsInfo);
            }
        }).map(new Function<JSONObject, JSONObject>() {
            @Override
            public JSONObject apply(JSONObject json) throws Exception {
                return checkConsumeReason(json);
            }
        }).zipWith(
                Observable.just(new Pair<Context, String>(context.getApplicationContext(), info.getSku())),
                new BiFunction<JSONObject, Pair<Context, String>, JSONObject>() {
                    @Override
                    public JSONObject apply(JSONObject json, Pair<Context, String> pair) throws Exception {
                        return saveVipFromConsume(json, pair);
                    }
                }).flatMap(new Function<JSONObject, ObservableSource<JSONObject>>() {
            @Override
            public ObservableSource<JSONObject> apply(JSONObject json) throws Exception {
                return verifyConsume(manager, context, info, method, json);
            }
        });
    }

    private static void logConsume(PlusPurchaseInfo info) throws Exception {
        PayServerTracker.reportPayServer(
                info.getContext(),
                info.getProductName(),
                info.getPriceText(),
                info.getCurrency(),
                info.getProductId()
        );
    }

    private static ObservableSource requestConsume(PurchaseManager manager,
                                                   String method,
                                                   PlusPurchaseInfo info) throws Exception {
        JSONObject rq = new JSONObject();
        rq.put("packageName", info.getContext().getPackageName());
        rq.put("productId", info.getProductId());
        rq.put("orderId", info.getOrderId());
        rq.put("token", info.getToken());
        // retry every 500 ms until the overall 3 s timeout
        return PaymentRequests.requestPaymentInfo(manager.getLocale(4, method),
                rq.toString())
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwables) throws Exception {
                        return throwables.flatMap(new Function<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> apply(Throwable throwable) throws Exception {
                                return retryDelay(throwable);
                            }
                        });
                    }
                }).timeout(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The error itself is ignored, so every kind of failure is retried after the same delay.
     */
    private static Observable retryDelay(Throwable throwable) throws Exception {
        return Observable.timer(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Parses the error the same way as handleSubscribeError. The difference is that the isAlready
     * follow-up calls checkPurchased with the context instead of acknowledge.
     */
    private static ObservableSource handleConsumeError(final PurchaseManager manager,
                                                       final Context context,
                                                       final PurchaseInfo info,
                                                       final String method,
                                                       Throwable throwable) throws Exception {
        Logger.error("KidsVipManager", "Kids consume fail:" + CodedException.describe(throwable));
        CodedException ce = (CodedException) throwable;
        boolean isAlready = false;
        if (!TextUtils.isEmpty(ce.getDetail())) {
            // follow-up check only for reason 2036 whose detail contains 2000
            JSONObject json = new JSONObject(ce.getDetail()).optJSONObject("MtcPaymentInformationKey");
            isAlready = 2036 == json.optInt("reason") &&
                    !TextUtils.isEmpty(json.optString("reasonDetail")) &&
                    json.optString("reasonDetail").contains(String.valueOf(2000));
        }
        final JSONObject json = new JSONObject();
        json.put("reason", ce.getCode());
        return Observable.just(new Pair<JSONObject, Boolean>(json, isAlready))
                .flatMap(new Function<Pair<JSONObject, Boolean>, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(Pair<JSONObject, Boolean> pair) throws Exception {
                        return handleConsumeResult(manager, context, info, method, pair);
                    }
                });
    }

    /**
     * The checkPurchased result, or false on its error, is dropped by keepSubscribeResult, so only
     * the reason object is emitted.
     */
    private static ObservableSource handleConsumeResult(final PurchaseManager manager,
                                                        final Context context,
                                                        final PurchaseInfo info,
                                                        final String method,
                                                        Pair<JSONObject, Boolean> pair) throws Exception {
        if (pair.getSecond()) {
            return manager.checkPurchased(context, info, method)
                    .onErrorReturnItem(false)
                    .zipWith(Observable.just(pair.getFirst()), new BiFunction<Boolean, JSONObject, JSONObject>() {
                        @Override
                        public JSONObject apply(Boolean r, JSONObject json) throws Exception {
                            return keepSubscribeResult(r, json);
                        }
                    });
        } else {
            return Observable.just(pair.getFirst());
        }
    }

    /**
     * Uses the same rule as logSubscribeResult: only reason 1 is reported as a success.
     */
    private static JSONObject logConsumeResult(JSONObject json, PlusPurchaseInfo kidsInfo) throws Exception {
        int reason = json.optInt("reason");
        if (reason == 1) {
            PayServerTracker.reportPayServerSuccess(kidsInfo.getContext(),
                    kidsInfo.getProductName(),
                    kidsInfo.getPriceText(),
                    kidsInfo.getCurrency(),
                    kidsInfo.getProductId());
        } else {
            PayServerTracker.reportPayServerFailure(kidsInfo.getContext(),
                    kidsInfo.getProductName(),
                    kidsInfo.getPriceText(),
                    kidsInfo.getCurrency(),
                    kidsInfo.getProductId(),
                    CodedException.codeToName(reason));
        }
        return json;
    }

    private static JSONObject checkConsumeReason(JSONObject json) throws Exception {
        int reason = json.optInt("reason");
        if (reason != 1) {
            throw Exceptions.propagate(new CodedException(reason));
        } else {
            return json;
        }
    }

    private static JSONObject saveVipFromConsume(JSONObject json, Pair<Context, String> pair) throws Exception {
        long expireTime = 0;
        if (json.optBoolean("isVip")) {
            expireTime = json.optLong("expireTime");
        }
        saveVipState(pair.getFirst(), pair.getSecond(), json.optInt("userType"), expireTime);
        return json;
    }

    /**
     * This is reached only after a successful save. checkPurchased errors become false and
     * keepVerifyResult drops the Boolean, so the server JSON is emitted either way.
     */
    private static ObservableSource verifyConsume(PurchaseManager manager, Context context, PurchaseInfo info, String method,
                                                  JSONObject json) throws Exception {
        return manager.checkPurchased(context, info, method)
                .onErrorReturnItem(false)
                .zipWith(Observable.just(json), new BiFunction<Boolean, JSONObject, JSONObject>() {
                    @Override
                    public JSONObject apply(Boolean r, JSONObject json) throws Exception {
                        return keepVerifyResult(r, json);
                    }
                });
    }

    /**
     * If the due time is unchanged, the method returns before any write, so a new userType or sku
     * arriving with the same expireTime is not stored. For example, a stored due of 5000 and a
     * reply of userType 2 with expire 5000 keeps the old user type. An empty sku skips only the
     * sku write.
     */
    private static void saveVipState(Context context, String sku, int userType, long expireTime) {
        if (expireTime == ProfileManager.getInstance(context).getKidsVipDue()) {
            return;
        }
        if (!TextUtils.isEmpty(sku)) {
            ProfileManager.getInstance(context).setKidsVipSku(sku);
        }
        ProfileManager.getInstance(context).setKidsVipDue(expireTime);
        ProfileManager.getInstance(context).setKidsUserType(userType);
    }

    /**
     * All four keep helpers are zip combiners that drop the Boolean from PurchaseManager and pass
     * the JSON through unchanged.
     */
    private static JSONObject keepVerifyResult(Boolean aBoolean, JSONObject json) throws Exception {
        return json;
    }

    private static JSONObject keepSubscribeResult(Boolean aBoolean, JSONObject json) throws Exception {
        return json;
    }

    private static JSONObject keepConsumeResult(Boolean aBoolean, JSONObject json) throws Exception {
        return json;
    }

    private static JSONObject keepSubscribeVerify(Boolean aBoolean, JSONObject json) throws Exception {
        return json;
    }

}
