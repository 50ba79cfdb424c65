/*
 * Implements the purchase-platform contract on top of the Huawei IAP client, wrapping each
 * asynchronous IAP task in an RxJava Observable whose success and failure listeners push either
 * one value or one CodedException into the emitter. Every request builds a fresh IAP client from
 * the Context or Activity it was given, so no client state is kept between calls. The purchase
 * flow creates a purchase intent and launches a helper activity with its status. It then waits on
 * the RxBus for a PayResultIntent carrying the returned Intent, so something must post one there
 * for the Observable to finish. Owned purchases are fetched per price type and turned into maps
 * keyed by product ID, while the remaining methods return fixed SKU arrays and strings chosen by
 * pay-config type.
 */
package com.zenrimex.cyvabex.hmspay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseItemDetail;
import com.zenrimex.cyvabex.purchase.PurchasePlatform;
import com.zenrimex.cyvabex.purchase.PurchaseResult;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.RxBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mixes in the product-ID interfaces so their arrays can be returned directly by name from the SKU
 * lookup methods further down.
 */
public class HuaweiPayService extends PurchasePlatform implements FamilyProductIds, KidsProductIds, PlusProductIds, PremiumProductIds {
    /**
     * Price-type values passed to ProductInfoReq, PurchaseIntentReq and OwnedPurchasesReq; the
     * subscription flag of a request picks between these two, and owned-purchase queries run once
     * per value.
     */
    private static final int PRICE_TYPE_IN_APP_PURCHASE = 0;
    private static final int PRICE_TYPE_IN_APP_SUBSCRIPTION = 2;

    /**
     * Holds nothing to free, because each request builds its own IAP client and keeps no reference
     * to it afterwards.
     */
    @Override
    public void release() {
    }

    @Override
    public Observable<Boolean> checkAvailable(Context context) {
        // Reports availability without asking the device; the real environment check happens in
        // checkConnected.
        return Observable.just(true);
    }

    @Override
    public Observable<Boolean> checkConnected(Context context) {
        // Asks the IAP environment whether it is ready: success emits true, and failure emits a
        // CodedException with 16 for an IapApiException and -128 for any other error.
        return Observable.create(new CallbackSubscriber<Boolean, Context, Void>(context) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                Iap.getIapClient(getFirstArg()).isEnvReady()
                        .addOnSuccessListener((IsEnvReadyResult result) -> onEnvReady(emitter, result))
                        .addOnFailureListener((Exception error) -> onEnvError(emitter, error));
            }

            private static void onEnvReady(ObservableEmitter<Boolean> emitter, IsEnvReadyResult result) {
                // The result's contents are not inspected; reaching the success listener is enough
                // to emit true.
                emitter.onNext(true);
                emitter.onComplete();
            }

            private static void onEnvError(ObservableEmitter<Boolean> emitter, Exception error) {
                // The disposed check keeps an error from going to a subscriber that has already
                // left; the onComplete that follows does nothing once the emitter has terminated
                // with an error.
                if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(error instanceof IapApiException ? 16 : -128));
                }
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<Map<String, PurchaseItemDetail>> queryProductDetails(Context context, boolean isSubscription, List<String> skuNames) {
        return Observable.create(new CallbackSubscriber<Map<String, PurchaseItemDetail>, Boolean, List<String>>(context, isSubscription, skuNames) {
            @Override
            public void subscribe(ObservableEmitter<Map<String, PurchaseItemDetail>> emitter) {
                ProductInfoReq req = new ProductInfoReq();
                // A true first argument asks for subscription prices and false asks for one-time
                // in-app prices; the same SKU list is used both for the request and for the
                // completeness check below.
                req.setPriceType(getFirstArg() ? PRICE_TYPE_IN_APP_SUBSCRIPTION : PRICE_TYPE_IN_APP_PURCHASE);
                req.setProductIds(getSecondArg());
                Iap.getIapClient(getContext()).obtainProductInfo(req)
                        .addOnSuccessListener((ProductInfoResult result) -> onProductInfo(emitter, result))
                        .addOnFailureListener((Exception error) -> onProductError(emitter, error));
            }

            private void onProductInfo(ObservableEmitter<Map<String, PurchaseItemDetail>> emitter, ProductInfoResult result) {
                List<ProductInfo> productInfos = result.getProductInfoList();
                // A null or empty product list fails the whole query with code 9 rather than
                // emitting an empty map.
                if (productInfos == null || productInfos.isEmpty()) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(9, "RESULT_NO_VALID_PRODUCT_DETAIL"));
                    }
                    emitter.onComplete();
                    return;
                }
                // Every requested SKU must be present in the result, and the first missing one
                // ends the query; e.g. requesting A and B when only A comes back errors with code
                // 9 and a message ending in ":B". The check is a nested scan, so cost grows with
                // requested times returned products.
                for (String skuName : getSecondArg()) {
                    boolean exists = false;
                    for (ProductInfo productInfo : productInfos) {
                        if (TextUtils.equals(skuName, productInfo.getProductId())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(9,
                                    "RESULT_NO_VALID_PRODUCT_DETAIL:" + skuName));
                        }
                        emitter.onComplete();
                        return;
                    }
                }
                // Keyed by product ID, so a product returned twice keeps its last entry, and any
                // product returned without being requested is also included; only ID and price are
                // copied.
                Map<String, PurchaseItemDetail> itemDetailMap = new HashMap<>(productInfos.size());
                for (ProductInfo productInfo : productInfos) {
                    itemDetailMap.put(productInfo.getProductId(), new PurchaseItemDetail()
                            .setProductId(productInfo.getProductId()).setPrice(productInfo.getPrice()));
                }
                emitter.onNext(itemDetailMap);
                emitter.onComplete();
            }

            private void onProductError(ObservableEmitter<Map<String, PurchaseItemDetail>> emitter, Exception error) {
                // Falls back to code 3 with no message when the failure is not an IapApiException;
                // otherwise the SDK's status code and message are used, and either way they pass
                // through toPayError.
                int resultCode = 3;
                String resultMsg = null;
                if (error instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) error;
                    resultCode = iapApiException.getStatusCode();
                    resultMsg = iapApiException.getStatus().getStatusMessage();
                }
                PurchaseResult purchaseResult = toPayError(resultCode, resultMsg);
                if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(purchaseResult.getResultCode(), purchaseResult.getErrorMsg()));
                }
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> queryProducts(Context context) {
        // Runs the one-time and subscription queries together and merges them once both have
        // emitted; if either one errors, the zipped Observable errors and neither list is used.
        return Observable.zip(
                queryOwnedPurchases(context, PRICE_TYPE_IN_APP_PURCHASE),
                queryOwnedPurchases(context, PRICE_TYPE_IN_APP_SUBSCRIPTION),
                (List<String> purchaseDataList, List<String> subsList) -> mergePurchases(purchaseDataList, subsList));
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> querySubscriptions(Context context) {
        // Fetches owned one-time in-app purchases (price type 0), not subscriptions, and keeps
        // only those in purchase state 0.
        return queryOwnedPurchases(context, PRICE_TYPE_IN_APP_PURCHASE).map(purchaseDataList -> parseOneTimePurchases(purchaseDataList));
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> queryPurchases(Context context) {
        // Fetches owned subscriptions (price type 2) and keeps only those the purchase data
        // reports as valid.
        return queryOwnedPurchases(context, PRICE_TYPE_IN_APP_SUBSCRIPTION).map(subsList -> parseSubscriptions(subsList));
    }

    @Override
    public Observable<PurchaseInfo> purchase(Activity activity, PurchaseInfo oldInfo, PurchaseInfo newInfo) {
        return Observable.create(new CallbackSubscriber<PurchaseInfo, Activity, PurchaseInfo>(activity, oldInfo) {
            @Override
            public void subscribe(ObservableEmitter<PurchaseInfo> emitter) {
                PurchaseIntentReq req = new PurchaseIntentReq();
                // The product ID and price type both come from the PurchaseInfo held by the
                // subscriber, so its SKU and subscription flag must match the item being bought.
                req.setProductId(getSecondArg().getSku());
                req.setPriceType(getSecondArg().isSubscription() ? PRICE_TYPE_IN_APP_SUBSCRIPTION : PRICE_TYPE_IN_APP_PURCHASE);
                Iap.getIapClient(getFirstArg()).createPurchaseIntent(req)
                        .addOnSuccessListener((PurchaseIntentResult result) -> onPurchaseIntent(emitter, result))
                        .addOnFailureListener((Exception error) -> onPurchaseError(emitter, error));
            }

            private void onPurchaseIntent(ObservableEmitter<PurchaseInfo> emitter, PurchaseIntentResult result) {
                // doOnNext launches the pay activity before flatMap subscribes to the bus; the
                // outer emitter is finished from onPayResult, not by this inner chain, whose own
                // subscription is not returned.
                Observable.just(result).doOnNext(r -> launchPayActivity(r))
                        .flatMap(r -> awaitPayResult(emitter, r))
                        .subscribe();
            }

            private void launchPayActivity(PurchaseIntentResult purchaseIntentResult) throws Exception {
                // Hands the Status from the purchase-intent result to the helper activity,
                // together with the Activity held by the subscriber.
                JTHuaweiPayActivity.launch(getFirstArg(), purchaseIntentResult.getStatus());
            }

            private ObservableSource<PayResultIntent> awaitPayResult(ObservableEmitter<PurchaseInfo> emitter, PurchaseIntentResult purchaseIntentResult) throws Exception {
                // Each PayResultIntent posted to the bus is passed to onPayResult, which
                // terminates the outer emitter on the first one.
                return RxBus.getInstance().observeType(PayResultIntent.class)
                        .doOnNext(
                                obj -> onPayResult(emitter, obj)
                        );
            }

            private void onPayResult(ObservableEmitter<PurchaseInfo> emitter, PayResultIntent obj) throws Exception {
                // A missing result Intent fails the purchase with code 3 without asking the SDK to
                // parse anything.
                if (obj.getIntent() == null) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(3));
                    }
                    emitter.onComplete();
                    return;
                }
                // Parses the result with a new client for the same Activity that started the
                // purchase.
                PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(getFirstArg()).parsePurchaseResultInfoFromIntent(obj.getIntent());
                // Return code 0 means the order succeeded
                if (purchaseResultInfo.getReturnCode() == 0) {
                    // Builds the PurchaseInfo from the returned purchase JSON: orderId takes the
                    // subscription ID, and the subscription flag comes from the requested item
                    // rather than from the returned data.
                    InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseResultInfo.getInAppPurchaseData());
                    emitter.onNext(new PurchaseInfo()
                            .setSku(inAppPurchaseData.getProductId())
                            .setPurchaseToken(inAppPurchaseData.getPurchaseToken())
                            .setOrderId(inAppPurchaseData.getSubscriptionId())
                            .setPurchaseTime(inAppPurchaseData.getPurchaseTime())
                            .setAutoRenewing(inAppPurchaseData.isAutoRenewing())
                            .setSubscription(getSecondArg().isSubscription()));
                } else {
                    if (!emitter.isDisposed()) {
                        // Non-zero return codes are mapped through toPayError, e.g. a return code
                        // of 60005 becomes error code 2 carrying the SDK's error message.
                        PurchaseResult purchaseResult = toPayError(purchaseResultInfo.getReturnCode(),
                                purchaseResultInfo.getErrMsg());
                        emitter.onError(new CodedException(purchaseResult.getResultCode(), purchaseResult.getErrorMsg()));
                    }
                }
                // Completes in both branches; after an error this call has no effect, and after a
                // success it closes the stream once its single item has gone out.
                emitter.onComplete();
            }

            private void onPurchaseError(ObservableEmitter<PurchaseInfo> emitter, Exception error) {
                // Same fallback as the product-info path: code 3 and no message unless the SDK
                // supplies an IapApiException.
                int resultCode = 3;
                String resultMsg = null;
                if (error instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) error;
                    resultCode = iapApiException.getStatusCode();
                    resultMsg = iapApiException.getStatus().getStatusMessage();
                }
                PurchaseResult purchaseResult = toPayError(resultCode, resultMsg);
                if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(purchaseResult.getResultCode(), purchaseResult.getErrorMsg()));
                }
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<Boolean> isPurchased(Context context, PurchaseInfo purchaseInfo) {
        // Consumes the owned purchase identified by the held PurchaseInfo's token and emits true
        // once consumption succeeds, so this call changes ownership state instead of only reading
        // it.
        return Observable.create(new CallbackSubscriber<Boolean, Context, PurchaseInfo>(context, purchaseInfo) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
                req.setPurchaseToken(getSecondArg().getPurchaseToken());
                Iap.getIapClient(getFirstArg()).consumeOwnedPurchase(req)
                        .addOnSuccessListener((ConsumeOwnedPurchaseResult result) -> onConsumed(emitter, result))
                        .addOnFailureListener((Exception error) -> onConsumeError(emitter, error));
            }

            private static void onConsumed(ObservableEmitter<Boolean> emitter, ConsumeOwnedPurchaseResult result) {
                // The consume result is not inspected; reaching the success listener is enough to
                // emit true.
                emitter.onNext(true);
                emitter.onComplete();
            }

            private void onConsumeError(ObservableEmitter<Boolean> emitter, Exception error) {
                // Failures are mapped the same way as the other IAP calls, so callers see the app
                // error codes from toPayError.
                int resultCode = 3;
                String resultMsg = null;
                if (error instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) error;
                    resultCode = iapApiException.getStatusCode();
                    resultMsg = iapApiException.getStatus().getStatusMessage();
                }
                PurchaseResult purchaseResult = toPayError(resultCode, resultMsg);
                if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(purchaseResult.getResultCode(), purchaseResult.getErrorMsg()));
                }
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<Boolean> verifyPurchase(PurchaseInfo purchaseInfo) {
        // Emits true for any input without examining the purchase.
        return Observable.just(true);
    }

    /**
     * Builds one map from both lists: one-time items first, kept only in purchase state 0, then
     * subscriptions kept only while valid. Both share one map keyed by product ID, so a
     * subscription whose ID matches a one-time item replaces it. Parsing a malformed purchase
     * string throws, and inside the zip function that surfaces as an error on the resulting
     * Observable.
     */
    private static Map<String, PurchaseInfo> mergePurchases(List<String> purchaseDataList, List<String> subsList) throws Exception {
        Map<String, PurchaseInfo> map = new HashMap<>();
        for (String data : purchaseDataList) {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(data);
            // Only keep purchases in the purchased state (0)
            if (inAppPurchaseData.getPurchaseState() != 0) {
                continue;
            }
            map.put(inAppPurchaseData.getProductId(), new PurchaseInfo()
                    .setSku(inAppPurchaseData.getProductId())
                    .setPurchaseToken(inAppPurchaseData.getPurchaseToken())
                    .setOrderId(inAppPurchaseData.getSubscriptionId())
                    .setPurchaseTime(inAppPurchaseData.getPurchaseTime())
                    .setAutoRenewing(inAppPurchaseData.isAutoRenewing())
                    .setSubscription(false));
        }
        for (String data : subsList) {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(data);
            // Invalid subscriptions are skipped, so the map holds only those the purchase data
            // still reports as valid.
            if (!inAppPurchaseData.isSubValid()) {
                continue;
            }
            map.put(inAppPurchaseData.getProductId(), new PurchaseInfo()
                    .setSku(inAppPurchaseData.getProductId())
                    .setPurchaseToken(inAppPurchaseData.getPurchaseToken())
                    .setOrderId(inAppPurchaseData.getSubscriptionId())
                    .setPurchaseTime(inAppPurchaseData.getPurchaseTime())
                    .setAutoRenewing(inAppPurchaseData.isAutoRenewing())
                    .setSubscription(true));
        }
        return map;
    }

    /**
     * Converts raw one-time purchase JSON into PurchaseInfo entries keyed by product ID, with the
     * subscription flag false; a repeated product ID keeps its last entry.
     */
    private static Map<String, PurchaseInfo> parseOneTimePurchases(List<String> consumeDataList) throws Exception {
        Map<String, PurchaseInfo> map = new HashMap<>(consumeDataList.size());
        for (String data : consumeDataList) {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(data);
            // Only keep purchases in the purchased state (0)
            if (inAppPurchaseData.getPurchaseState() != 0) {
                continue;
            }
            map.put(inAppPurchaseData.getProductId(), new PurchaseInfo()
                    .setSku(inAppPurchaseData.getProductId())
                    .setPurchaseToken(inAppPurchaseData.getPurchaseToken())
                    .setOrderId(inAppPurchaseData.getSubscriptionId())
                    .setPurchaseTime(inAppPurchaseData.getPurchaseTime())
                    .setAutoRenewing(inAppPurchaseData.isAutoRenewing())
                    .setSubscription(false));
        }
        return map;
    }

    /**
     * Converts raw subscription JSON into PurchaseInfo entries keyed by product ID, with the
     * subscription flag true; entries not reported valid are left out.
     */
    private static Map<String, PurchaseInfo> parseSubscriptions(List<String> subscriptionDataList) throws Exception {
        Map<String, PurchaseInfo> map = new HashMap<>(subscriptionDataList.size());
        for (String data : subscriptionDataList) {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(data);
            if (!inAppPurchaseData.isSubValid()) {
                continue;
            }
            map.put(inAppPurchaseData.getProductId(), new PurchaseInfo()
                    .setSku(inAppPurchaseData.getProductId())
                    .setPurchaseToken(inAppPurchaseData.getPurchaseToken())
                    .setOrderId(inAppPurchaseData.getSubscriptionId())
                    .setPurchaseTime(inAppPurchaseData.getPurchaseTime())
                    .setAutoRenewing(inAppPurchaseData.isAutoRenewing())
                    .setSubscription(true));
        }
        return map;
    }

    @Override
    public boolean supportsFeature(int feature, boolean secondary, int payConfigType) {
        // Feature 5 follows the secondary flag; every other feature is reported as supported, and
        // payConfigType is not consulted.
        if (feature == 5) {
            return secondary;
        }
        return true;
    }

    @Override
    public String[] getSkuIds(int payConfigType) {
        // Config types 1, 2, 5 and 4 map to the plus, premium, family and kids subscription
        // arrays; any other type gets EMPTY_STRINGS.
        if (payConfigType == 1) {
            return subscribeProductIds;
        } else if (payConfigType == 2) {
            return premiumProductIds;
        } else if (payConfigType == 5) {
            return familySubscriptionIds;
        } else if (payConfigType == 4) {
            return kidsSubscriptionIds;
        }
        return EMPTY_STRINGS;
    }

    @Override
    public String[] getSkuNames(int payConfigType) {
        // Returns the same arrays as getSkuIds, so names and IDs are identical here, but an
        // unknown type returns null instead of an empty array, which callers must handle.
        if (payConfigType == 1) {
            return subscribeProductIds;
        } else if (payConfigType == 2) {
            return premiumProductIds;
        } else if (payConfigType == 5) {
            return familySubscriptionIds;
        } else if (payConfigType == 4) {
            return kidsSubscriptionIds;
        }
        return null;
    }

    @Override
    public int getStatus(int payConfigType) {
        // Only config type 4 reports status 3; every other type reports 0.
        if (payConfigType == 4) {
            return 3;
        }
        return 0;
    }

    @Override
    public String[] getSkuPrices(int payConfigType) {
        // Returns ID arrays rather than prices: the iap-suffixed lists for types 1, 2 and 4, while
        // type 5 and unknown types get EMPTY_STRINGS.
        if (payConfigType == 1) {
            return subscribeIapProductIds;
        } else if (payConfigType == 2) {
            return premiumIapProductIds;
        } else if (payConfigType == 4) {
            return kidsIapIds;
        }
        return EMPTY_STRINGS;
    }

    @Override
    public String getDescription(int payConfigType) {
        // Types 1 and 2 share one key, type 4 has its own, and all other types get null.
        if (payConfigType == 1 || payConfigType == 2) {
            return "cyvabexSubscribeHuawei";
        } else if (payConfigType == 4) {
            return "kidsSubHuawei";
        }
        return null;
    }

    @Override
    public String getLocale(int payConfigType) {
        // Uses the same grouping as getDescription: one key for types 1 and 2, another for 4, and
        // null otherwise.
        if (payConfigType == 1 || payConfigType == 2) {
            return "cyvabexProductHuawei";
        } else if (payConfigType == 4) {
            return "kidsProductHuawei";
        }
        return null;
    }

    @Override
    public String getName() {
        return "huaweipay";
    }

    /**
     * Fetches the raw purchase-data JSON strings owned for one price type. A null result or null
     * list errors with code 12 and "EMPTY", while any SDK failure errors with code 12 and
     * "FAILED", dropping the SDK's own status. An empty list is emitted as is.
     */
    private Observable<List<String>> queryOwnedPurchases(Context context, int priceType) {
        return Observable.create(new CallbackSubscriber<List<String>, Context, Integer>(context, priceType) {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) {
                OwnedPurchasesReq req = new OwnedPurchasesReq();
                req.setPriceType(getSecondArg());
                Iap.getIapClient(getFirstArg()).obtainOwnedPurchases(req)
                        .addOnSuccessListener((OwnedPurchasesResult result) -> onOwnedPurchases(emitter, result))
                        .addOnFailureListener((Exception error) -> onOwnedPurchasesError(emitter, error));
            }

            private static void onOwnedPurchases(ObservableEmitter<List<String>> emitter, OwnedPurchasesResult result) {
                if (result == null || result.getInAppPurchaseDataList() == null) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(12, "EMPTY"));
                    }
                } else {
                    emitter.onNext(result.getInAppPurchaseDataList());
                }
                emitter.onComplete();
            }

            private static void onOwnedPurchasesError(ObservableEmitter<List<String>> emitter, Exception error) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(12, "FAILED"));
                }
                emitter.onComplete();
            }
        });
    }

    // Maps Huawei IAP status codes to the app's error codes
    private PurchaseResult toPayError(int code, String resultMsg) {
        // Only four SDK codes have their own mapping, e.g. 60051 becomes 5 and 60052 becomes 6;
        // every other code, including the fallback 3 passed by callers, becomes 3, and the message
        // is passed through unchanged.
        int errorCode;
        switch (code) {
            case 60000:
                errorCode = 4;
                break;
            case 60005:
                errorCode = 2;
                break;
            case 60051:
                errorCode = 5;
                break;
            case 60052:
                errorCode = 6;
                break;
            default:
                errorCode = 3;
                break;
        }
        return new PurchaseResult(errorCode, resultMsg);
    }
}
