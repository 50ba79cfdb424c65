/*
 * Connects the app's purchase platform contract to Alipay. The status and availability checks
 * answer fixed values. Product details, active subscriptions and orders come from the server
 * through PaymentRequests.requestPaymentInfo under named actions. A one-off purchase turns a
 * server pre-order string into an Alipay SDK PayTask payment. A subscription opens the Alipay app
 * by deep link to sign an agreement, waits for the first EmptyMarker on RxBus, and then asks the
 * server for the agreement status. Product-id arrays come from the four implemented interfaces and
 * are chosen per product id in the getSku methods.
 */
package com.zenrimex.cyvabex.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.EmptyMarker;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseItemDetail;
import com.zenrimex.cyvabex.purchase.PurchasePlatform;
import com.zenrimex.cyvabex.rx.PaymentRequests;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlipayPayProvider extends PurchasePlatform implements
        PlusAlipayProductIds, KidsAlipayProductIds,
        PremiumAlipayProductIds, FamilyAlipayProductIds {

    @Override
    public String getName() {
        return "alipay";
    }

    @Override
    public int getStatus(int productId) {
        // Returns 0 for every productId.
        return 0;
    }

    @Override
    public Observable<Boolean> checkConnected(Context context) {
        // These checks, verifyPurchase and isPurchased all emit true without any request.
        return Observable.just(true);
    }

    @Override
    public Observable<Boolean> checkAvailable(Context context) {
        return Observable.just(true);
    }

    @Override
    public Observable<Boolean> verifyPurchase(PurchaseInfo info) {
        return Observable.just(true);
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> queryProducts(Context context) {
        // Always emits this coded error and never a map; querySubscriptions does the same, so
        // owned items can only come from queryPurchases.
        return Observable.error(new CodedException(-128));
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> querySubscriptions(Context context) {
        return Observable.error(new CodedException(-128));
    }

    @Override
    public Observable<Map<String, PurchaseItemDetail>> queryProductDetails(Context context, boolean isSubs, List<String> purchaseIds) {
        return Observable.just(new Pair<>(isSubs, purchaseIds))
                .map(s -> {
                    // Joins the ids with commas, e.g. ["a","b","c"] gives "a,b,c" and an empty
                    // list gives "".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.getSecond().size(); i++) {
                        sb.append(s.getSecond().get(i));
                        if (i != s.getSecond().size() - 1) {
                            sb.append(",");
                        }
                    }
                    return sb.toString();
                })
                .flatMap(s -> {
                    // With no ids the server is not called, and the empty JSONObject has no
                    // alipayProductInfo, so the result is an empty map.
                    if (TextUtils.isEmpty(s)) {
                        return Observable.just(new JSONObject());
                    }
                    JSONObject jo = new JSONObject();
                    // The ids go as one comma-joined string, e.g. {"alipayProductIdList":"a,b"},
                    // not as a JSON array.
                    jo.put("alipayProductIdList", s);
                    return PaymentRequests.requestPaymentInfo("cyvabexProduct", jo.toString());
                }).map(jo -> {
                    String alipayProductInfo = jo.optString("alipayProductInfo");
                    if (TextUtils.isEmpty(alipayProductInfo)) {
                        return new HashMap<>();
                    }
                    // The product list arrives as a JSON array encoded inside a string field, so
                    // it is parsed a second time here; a malformed string throws JSONException,
                    // which map turns into an error on the stream.
                    JSONArray jsonArray = new JSONArray(alipayProductInfo);
                    Map<String, PurchaseItemDetail> result = new HashMap<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String id = jsonObject.optString("productId");
                        String price = jsonObject.optString("amount");
                        // The price is the server's amount with a yuan sign in front and no other
                        // formatting, e.g. "30.00" becomes "¥30.00"; if an id repeats, the later
                        // entry replaces the earlier one.
                        PurchaseItemDetail detail = new PurchaseItemDetail()
                                .setProductId(id)
                                .setPrice("¥" + price);
                        result.put(id, detail);
                    }
                    return result;
                });
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> queryPurchases(Context context) {
        // Only the application context is captured by the chain, and only its package name is
        // sent.
        Context context1 = context.getApplicationContext();
        return Observable.just(context1)
                .map(c -> new JSONObject().put("packageName", c.getPackageName()).toString())
                .compose(RxDisposables.connectedToMain())
                .flatMap(s -> PaymentRequests.requestPaymentInfo("cyvabexActiveSubs", s))
                .map(jo -> {
                    Map<String, PurchaseInfo> result = com.google.common.collect.Maps.newHashMap();
                    // The active ids come as one comma-separated string, e.g. "a,b" gives two
                    // entries; each is marked as an acknowledged, auto-renewing subscription with
                    // no further check.
                    String productIds = jo.optString("activeProductId");
                    for (String productId : productIds.split(",")) {
                        PurchaseInfo info = new PurchaseInfo();
                        info.setSku(productId);
                        info.setAutoRenewing(true);
                        info.setAcknowledged(true);
                        info.setSubscription(true);
                        result.put(productId, info);
                    }
                    return result;
                });
    }

    @Override
    public Observable<PurchaseInfo> purchase(Activity activity, PurchaseInfo info, PurchaseInfo oldInfo) {
        return Observable.just(new Pair<>(activity, info))
                .map(p -> {
                    // Only subscriptions need the Alipay wallet app installed, because the
                    // subscription branch below opens it by deep link; without it the stream fails
                    // with code 15.
                    if (p.getSecond().isSubscription() && !UiUtils.isAppInstalled(p.getFirst(), "com.eg.android.AlipayGphone")) {
                        throw Exceptions.propagate(new CodedException(15, "ALIPAY_IS_NOT_INSTALLED"));
                    }
                    return p;
                })
                .compose(RxDisposables.connectedToMain())
                .flatMap(p -> {
                    JSONObject jo = new JSONObject();
                    jo.put("packageName", p.getFirst().getPackageName());
                    jo.put("productId", p.getSecond().getSku());
                    // The caller's developer payload is sent as the gift receiver.
                    jo.put("giftReceiver", p.getSecond().getDeveloperPayload());
                    if (p.getSecond().isSubscription()) {
                        // The whole response is turned back into a string so both branches hand a
                        // String downstream; the subscription branch parses it again later for
                        // cyclePayUri and externalAgreementNo.
                        return PaymentRequests.requestPaymentInfo("cyvabexAlipayCyclePayOrder", jo.toString())
                                .map(JSONObject::toString);
                    } else {
                        // Only orderInfo is kept; an empty or missing value fails with code 14
                        // before the SDK is called.
                        Observable<String> second = PaymentRequests.requestPaymentInfo("cyvabexAlipayPreOrder", jo.toString())
                                .map(json -> json.optString("orderInfo"))
                                .map(s -> {
                                    if (TextUtils.isEmpty(s)) {
                                        throw Exceptions.propagate(new CodedException(14, "RESULT_EMPTY_PRE_ORDER"));
                                    } else {
                                        return s;
                                    }
                                });
                        return second;
                    }
                })
                .zipWith(Observable.just(new Pair<>(activity, info)), (s, p) -> new Pair<>(p.getFirst(), new Pair<>(p.getSecond(), s)))
                .flatMap(p -> {
                    if (p.getSecond().getFirst().isSubscription()) {
                        return Observable.just(p)
                                .doOnNext(ap -> {
                                    // The variable holds the response's cyclePayUri value, which
                                    // is appended as sign_params to the deep link.
                                    String externalAgreementNo = new JSONObject(ap.getSecond().getSecond())
                                            .optString("cyclePayUri");
                                    // 使用 Deep link 调起 支付宝 进行签约、支持使用周期扣款
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + externalAgreementNo));
                                    // After the launch, the zipWith below holds the item until the
                                    // first EmptyMarker arrives on RxBus; if none is ever posted,
                                    // the purchase never emits.
                                    SocialLauncher.startIntent(ap.getFirst(), intent);
                                }).zipWith(RxBus.getInstance().observeType(EmptyMarker.class).take(1), (p2, e) -> p2)
                                .flatMap(ap -> {
                                    return Observable.just(ap)
                                            .compose(RxDisposables.connectedToMain())
                                            .flatMap(ap2 -> {
                                                // 查询签约结果
                                                JSONObject p1 = new JSONObject();
                                                // The agreement number is read again from the
                                                // cycle-pay order response kept in the outer pair,
                                                // not from the status reply.
                                                JSONObject p2 = new JSONObject(p.getSecond().getSecond());
                                                p1.put("externalAgreementNo", p2.optString("externalAgreementNo"));
                                                return PaymentRequests.requestPaymentInfo("cyvabexAlipayAgreementStatus", p1.toString());
                                            });
                                })
                                .map(jo -> {
                                    // A missing agreementStatus reads as 0 and fails like any
                                    // value other than 1, with code 4, the same code the one-off
                                    // branch uses for a user cancel.
                                    int activeStatus = jo.optInt("agreementStatus");
                                    if (activeStatus != 1) {
                                        throw Exceptions.propagate(new CodedException(4, "AGREEMENT_STATUS_NOT_1"));
                                    }else {
                                        return jo.optString("outTradeNo");
                                    }
                                })
                                .zipWith(Observable.just(p), (ot, p2) -> {
                                    // Unlike the one-off branch, the caller's own PurchaseInfo is
                                    // updated with the order id and auto-renew flag and then
                                    // returned.
                                    return p2.getSecond().getFirst().setOrderId(ot).setAutoRenewing(true);
                                });
                    } else {
                        return Observable.just(p)
                                .map(ap -> {
                                    String orderInfo = ap.getSecond().getSecond();
                                    PayTask alipay = new PayTask(ap.getFirst());
                                    // payV2 blocks until the Alipay payment flow returns, and its
                                    // result map is wrapped in AlipayResult for the status checks
                                    // below.
                                    AlipayResult r = new AlipayResult(alipay.payV2(orderInfo, true));
                                    return r;
                                })
                                .compose(RxDisposables.defaultSchedulerToMain())
                                .zipWith(Observable.just(p.getSecond().getFirst()), Pair::new) // keep sku info
                                .map(ap -> {
                                    // resultStatus：9000表示支付成功
                                    String resultStatus = ap.getFirst().getResultStatus();
                                    if ("9000".equals(resultStatus)) {
                                        // On success only the sku and out_trade_no are copied into
                                        // a new PurchaseInfo, so other fields of the caller's info
                                        // are not carried over.
                                        AlipayResult.Result result = GsonUtils.fromJson(ap.getFirst().getResult(), AlipayResult.Result.class);
                                        return new PurchaseInfo().setSku(ap.getSecond().getSku())
                                                .setOrderId(result.getAlipay_trade_app_pay_response().getOut_trade_no());

                                    } else if ("6001".equals(resultStatus)) {
                                        // 6001 maps to code 4, and every other status maps to code
                                        // 13 with the raw status appended after
                                        // "RESULT_PURCHASE_ERROR:".
                                        throw Exceptions.propagate(new CodedException(4, "USER_CANCELED"));
                                    } else {
                                        throw Exceptions.propagate(new CodedException(13, "RESULT_PURCHASE_ERROR:" + resultStatus));
                                    }
                                });
                    }
                });
    }

    @Override
    public Observable<Boolean> isPurchased(Context context, PurchaseInfo info) {
        return Observable.just(true);
    }

    @Override
    public void release() {
    }

    @Override
    public String getDescription(int productId) {
        // getLocale returns this same mapping: 4 gives the kids key, 1 and 2 give the deposit key,
        // and other ids give null.
        switch (productId) {
            case 4:
                return "kidsProductAlipay";
            case 1:
            case 2:
                return "cyvabexAlipayDeposit";
            default:
                return null;
        }
    }

    @Override
    public String getLocale(int productId) {
        switch (productId) {
            case 4:
                return "kidsProductAlipay";
            case 1:
            case 2:
                return "cyvabexAlipayDeposit";
            default:
                return null;
        }
    }

    @Override
    public boolean supportsFeature(int feature, boolean isSubs, int productId) {
        // For example, feature 2 with isSubs true holds only for productId 2; features 4 and 5
        // hold only for one-off items; feature 1 always holds; unknown features never do.
        switch (feature) {
            case 4:
                return !isSubs;
            case 1:
                return true;
            case 2:
                return !isSubs || productId == 2;
            case 5:
                return !isSubs;
            default:
                return false;
        }
    }

    @Override
    public String[] getSkuIds(int productId) {
        // Subscription ids exist only for products 5, 2 and 1; product 4 has no subscription list,
        // so it gets EMPTY_STRINGS rather than null.
        switch (productId) {
            case 5:
                return annualSubsIds;
            case 2:
                return premiumSubsIds;
            case 1:
                return plusSubsIds;
            default:
                return EMPTY_STRINGS;
        }
    }

    @Override
    public String[] getSkuNames(int productId) {
        // This returns the same arrays as getSkuIds, but unknown ids give null here instead of
        // EMPTY_STRINGS.
        switch (productId) {
            case 5:
                return annualSubsIds;
            case 2:
                return premiumSubsIds;
            case 1:
                return plusSubsIds;
            default:
                return null;
        }
    }

    @Override
    public String[] getSkuPrices(int productId) {
        // Despite the method name, these are the one-off id arrays, and this is the only getter
        // that covers product 4.
        switch (productId) {
            case 5:
                return annualIapIds;
            case 2:
                return premiumIapIds;
            case 1:
                return plusIapIds;
            case 4:
                return kidsIapIds;
            default:
                return EMPTY_STRINGS;
        }
    }
}
