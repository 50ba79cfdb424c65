/*
 * Implements PurchasePlatform on top of the WeChat Pay SDK. checkAvailable registers the app and
 * creates the shared wxApi that checkConnected and the pay request use, so it has to run before
 * either. Product prices come from a server query keyed by comma-joined IDs. A purchase runs as
 * one Rx chain: request a pre-order from the server, build and send a PayReq, pair the send result
 * with a BaseRespHolder from RxBus, and map the SDK error code to a PurchaseInfo or a
 * CodedException.
 */
package com.zenrimex.cyvabex.wxpay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.BaseRespHolder;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseItemDetail;
import com.zenrimex.cyvabex.purchase.PurchasePlatform;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.PaymentRequests;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.cyvabex.res.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WxPayProvider extends PurchasePlatform implements FamilyProducts, KidsProducts, PlusProducts, PremiumProducts {

    /**
     * Created once by registerWxApp and reused afterwards; null until checkAvailable has emitted.
     */
    private IWXAPI wxApi;

    @Override
    public Observable<Boolean> checkAvailable(final Context context) {
        return Observable.just(context)
                .doOnNext(this::registerWxApp)
                .map(WxPayProvider::alwaysTrue);
    }

    private void registerWxApp(Context context) throws Exception {
        // The null check means registration happens once per provider, so later checkAvailable
        // calls reuse the API object built from the first context.
        if (wxApi == null) {
            String appId = context.getString(R.string.wx_app_id);
            wxApi = WXAPIFactory.createWXAPI(context, null);
            wxApi.registerApp(appId);
        }
    }

    private static Boolean alwaysTrue(Context context) throws Exception {
        // always true
        return true;
    }

    @Override
    public Observable<Boolean> checkConnected(final Context context) {
        // Both conditions must hold: WeChat is installed and its reported support API level is at
        // least 0x22000001; otherwise the stream fails with CodedException(-128).
        boolean isSupported = wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 0x22000001;
        if (isSupported) {
            return Observable.just(true);
        } else {
            return Observable.error(new CodedException(-128));
        }
    }

    @Override
    public Observable<Map<String, PurchaseItemDetail>> queryProductDetails(final Context context, final boolean test, final List<String> productIds) {
        // A test query short-circuits: joinProductIds yields an empty string, queryProductList
        // then emits an empty JSONObject, and parseProductMap returns an empty map without any
        // request.
        return Observable.just(new Pair<>(test, productIds))
                .map(WxPayProvider::joinProductIds)
                .flatMap(WxPayProvider::queryProductList)
                .map(WxPayProvider::parseProductMap);
    }

    private static String joinProductIds(Pair<Boolean, List<String>> pair) throws Exception {
        if (pair.getFirst()) {
            return "";
        }
        // Joins with commas and no trailing separator, e.g. [a, b, c] becomes "a,b,c"; an empty
        // list gives an empty string, which also skips the request.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pair.getSecond().size(); i++) {
            b.append(pair.getSecond().get(i));
            if (i != pair.getSecond().size() - 1) {
                b.append(",");
            }
        }
        return b.toString();
    }

    private static ObservableSource<JSONObject> queryProductList(final String productIds) throws Exception {
        if (TextUtils.isEmpty(productIds)) {
            return Observable.just(new JSONObject());
        }
        JSONObject js = new JSONObject();
        js.put("wxpayProductIdList", productIds);
        return PaymentRequests.requestPaymentInfo("cyvabexProduct", js.toString());
    }

    private static Map<String, PurchaseItemDetail> parseProductMap(final JSONObject js) throws Exception {
        // A missing or empty wxpayProductInfo field yields an empty map rather than an error.
        String wxpayProductInfo = js.optString("wxpayProductInfo");
        if (TextUtils.isEmpty(wxpayProductInfo)) {
            return new HashMap<>();
        }
        JSONArray array = new JSONArray(wxpayProductInfo);
        Map<String, PurchaseItemDetail> map = new HashMap<>(array.length());
        // Each entry maps productId to a detail whose price is totalFee prefixed with ¥, e.g.
        // totalFee 30 gives "¥30"; a repeated productId keeps the last entry.
        for (int i = 0; i < array.length(); i++) {
            JSONObject optJSONObject = array.optJSONObject(i);
            String productId = optJSONObject.optString("productId");
            String totalFee = optJSONObject.optString("totalFee");
            map.put(productId, new PurchaseItemDetail().setProductId(productId).setPrice("¥" + totalFee));
        }
        return map;
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> queryProducts(final Context context) {
        // Fails with the same -128 code that checkConnected uses when WeChat is unsupported;
        // querySubscriptions and queryPurchases do the same.
        return Observable.error(new CodedException(-128));
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> querySubscriptions(final Context context) {
        return Observable.error(new CodedException(-128));
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> queryPurchases(final Context context) {
        return Observable.error(new CodedException(-128));
    }

    @Override
    public Observable<PurchaseInfo> purchase(final Activity activity, final PurchaseInfo purchaseInfo, final PurchaseInfo extraPurchaseInfo) {
        // Each zipWith attaches the caller's purchaseInfo, so the next step receives it alongside
        // the upstream result.
        return Observable.just(new Pair<>(activity, purchaseInfo))
                .flatMap(WxPayProvider::createPreOrder)
                .onErrorReturnItem(new JSONObject())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .zipWith(Observable.just(purchaseInfo), Pair::new)
                .flatMap(this::sendPayRequest)
                .zipWith(Observable.just(purchaseInfo), Pair::new)
                .map(WxPayProvider::parsePurchaseResult);
    }

    private static ObservableSource<JSONObject> createPreOrder(final Pair<Activity, PurchaseInfo> pair) throws Exception {
        JSONObject js = new JSONObject();
        js.put("packageName", pair.getFirst().getPackageName());
        js.put("productId", pair.getSecond().getSku());
        // The pre-order request carries the package name, SKU and WeChat app ID from resources;
        // its reply must supply every PayReq field.
        js.put("app_id", pair.getFirst().getString(R.string.wx_app_id));
        js.put("isLive", String.valueOf(false));
        return PaymentRequests.requestPaymentInfo("cyvabexWxpayPreOrder", js.toString());
    }

    private Observable<BaseResp> sendPayRequest(final Pair<JSONObject, PurchaseInfo> pair) throws Exception {
        // optString returns an empty string for any missing key, which the emptiness check below
        // catches.
        String appId = pair.getFirst().optString("appid");
        String partnerId = pair.getFirst().optString("partnerid");
        String prepayId = pair.getFirst().optString("prepayid");
        String packageValue = pair.getFirst().optString("package");
        String nonceStr = pair.getFirst().optString("noncestr");
        String timeStamp = pair.getFirst().optString("timestamp");
        String sign = pair.getFirst().optString("sign");
        String outTradeNo = pair.getFirst().optString("out_trade_no");
        // The order ID is stored on the caller's PurchaseInfo before validation, so
        // parsePurchaseResult can read it back through getOrderId.
        pair.getSecond().setOrderId(outTradeNo);

        // out_trade_no is not part of this check; only the seven PayReq fields must be non-empty.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(prepayId)
                || TextUtils.isEmpty(packageValue) || TextUtils.isEmpty(nonceStr) || TextUtils.isEmpty(timeStamp) || TextUtils.isEmpty(sign)) {
            // Exceptions.propagate rethrows the CodedException as unchecked, so the stream ends
            // with onError.
            throw Exceptions.propagate(new CodedException(14, "RESULT_EMPTY_PRE_ORDER"));
        }
        return createPayRequest(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
    }

    private static PurchaseInfo parsePurchaseResult(final Pair<BaseResp, PurchaseInfo> pair) throws Exception {
        // ERR_OK returns a fresh PurchaseInfo carrying only the SKU and order ID; a user cancel
        // becomes code 4; the named SDK failures become code 13 prefixed with the error name and
        // errStr; any other code becomes 13 with RESULT_PURCHASE_ERROR, the code and errStr.
        switch (pair.getFirst().errCode) {
            case BaseResp.ErrCode.ERR_OK:
                return new PurchaseInfo().setSku(pair.getSecond().getSku()).setOrderId(pair.getSecond().getOrderId());

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                throw Exceptions.propagate(new CodedException(4));

            case BaseResp.ErrCode.ERR_COMM:
                throw Exceptions.propagate(new CodedException(13, "ERR_COMM:" + pair.getFirst().errStr));

            case BaseResp.ErrCode.ERR_SENT_FAILED:
                throw Exceptions.propagate(new CodedException(13, "ERR_SENT_FAILED:" + pair.getFirst().errStr));

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                throw Exceptions.propagate(new CodedException(13, "ERR_AUTH_DENIED:" + pair.getFirst().errStr));

            case BaseResp.ErrCode.ERR_UNSUPPORT:
                throw Exceptions.propagate(new CodedException(13, "ERR_UNSUPPORT:" + pair.getFirst().errStr));

            case BaseResp.ErrCode.ERR_BAN:
                throw Exceptions.propagate(new CodedException(13, "ERR_BAN:" + pair.getFirst().errStr));

            default:
                throw Exceptions.propagate(new CodedException(13, "RESULT_PURCHASE_ERROR:" + pair.getFirst().errCode + "," + pair.getFirst().errStr));
        }
    }

    @Override
    public Observable<Boolean> isPurchased(final Context context, final PurchaseInfo purchaseInfo) {
        // isPurchased and verifyPurchase emit true without any server or SDK call.
        return Observable.just(true);
    }

    @Override
    public Observable<Boolean> verifyPurchase(final PurchaseInfo purchaseInfo) {
        return Observable.just(true);
    }

    @Override
    public String[] getSkuIds(final int productType) {
        return EMPTY_STRINGS;
    }

    /**
     * Returns the non-test product ID arrays from the implemented interfaces, not price strings;
     * any other type gets EMPTY_STRINGS.
     */
    @Override
    public String[] getSkuPrices(final int productType) {
        // product types: 4 kids, 1 plus, 2 premium, 5 family
        if (productType == 4) {
            return productIds3;
        } else if (productType == 1) {
            return productIds2;
        } else if (productType == 2) {
            return productIds;
        } else if (productType == 5) {
            return productIds4;
        } else {
            return EMPTY_STRINGS;
        }
    }

    @Override
    public void release() {
    }

    /**
     * Builds the PayReq from the pre-order fields. zip pairs the single send result with the first
     * item of RxBus.getInstance().observeType(BaseRespHolder.class), so the chain waits until that
     * stream emits, and extractPayResponse keeps only holder.getResponse().
     */
    private Observable<BaseResp> createPayRequest(final String appId, final String partnerId, final String prepayId,
                                         final String packageValue, final String nonceStr, final String timeStamp, final String sign) {
        final PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = packageValue;
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        payReq.sign = sign;

        // sendReq reports only whether the request was handed to WeChat; checkSendResult turns
        // false into CodedException sendReq_failed.
        return Observable.create(new CallbackSubscriber<Boolean, PayReq, Void>(payReq) {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                emitter.onNext(wxApi.sendReq(getFirstArg()));
                emitter.onComplete();
            }
        }).map(WxPayProvider::checkSendResult)
                .zipWith(RxBus.getInstance().observeType(BaseRespHolder.class), WxPayProvider::extractPayResponse);
    }

    private static Boolean checkSendResult(Boolean result) throws Exception {
        if (!result) {
            throw Exceptions.propagate(new CodedException("sendReq_failed"));
        }
        return true;
    }

    private static BaseResp extractPayResponse(Boolean aBoolean, BaseRespHolder holder) throws Exception {
        return holder.getResponse();
    }

    @Override
    public boolean supportsFeature(final int feature, final boolean anyAvailable, final int autoVerifyDuration) {
        // The feature and autoVerifyDuration arguments are ignored; support is reported only when
        // anyAvailable is false.
        return !anyAvailable;
    }

    @Override
    public String getName() {
        return "wxpay";
    }

    /**
     * getSkuNames and getDescription return null, and getStatus returns 0, for every product type.
     */
    @Override
    public String[] getSkuNames(final int productType) {
        return null;
    }

    @Override
    public int getStatus(final int productType) {
        return 0;
    }

    @Override
    public String getDescription(int productType) {
        return null;
    }

    @Override
    public String getLocale(final int productType) {
        // Kids (4) maps to kidsProductWxpay, plus (1) and premium (2) share cyvabexWXpayDeposit,
        // and family (5) or any other type gets null.
        if (productType == 4) {
            return "kidsProductWxpay";
        } else if (productType == 1 || productType == 2) {
            return "cyvabexWXpayDeposit";
        }
        return null;
    }
}
