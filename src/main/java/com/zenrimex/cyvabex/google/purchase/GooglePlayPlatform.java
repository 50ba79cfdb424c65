/*
 * Maps the PurchasePlatform operations onto one billing client that is built on first use and kept
 * in a field until release. Queries and purchases first pass through connect, and a connection
 * code other than OK becomes a CodedException carried by the Observable. Each client call runs
 * inside a map, so it happens when the Observable is subscribed, not when the method is called.
 * Owned purchases become PurchaseInfo keyed by SKU, and queryPurchases merges the one-time and
 * subscription results. After release, the next call builds a new client.
 */
package com.zenrimex.cyvabex.google.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseItemDetail;
import com.zenrimex.cyvabex.purchase.PurchasePlatform;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * Google Play billing as a purchase platform. Plus (1) and Premium (2) are sold as subscriptions
 * (ids) or one-time products (prices), index 0 one year, 1 six months, 2 one month. A purchase
 * only counts once Play reports it owned; every failure of the billing client is an error.
 */
public class GooglePlayPlatform extends PurchasePlatform {

    private static final String TAG = "GooglePlayPlatform";

    /**
     * The four arrays are parallel: the same index picks the same plan length in each. getSkuIds
     * and getSkuNames hand out the subscription arrays; getSkuPrices hands out the one-time
     * arrays.
     */
    private static final String[] plusSubsIds = new String[]{
            "com.cyvabex.plus.annually.subs.android",
            "com.cyvabex.plus.6months.subs.android",
            "com.cyvabex.plus.monthly.subs.android",
    };
    private static final String[] plusIapIds = new String[]{
            "com.cyvabex.plus.annually.iap.android",
            "com.cyvabex.plus.6months.iap.android",
            "com.cyvabex.plus.monthly.iap.android",
    };
    private static final String[] premiumSubsIds = new String[]{
            "com.cyvabex.premium.annually.subs.android",
            "com.cyvabex.premium.6months.subs.android",
            "com.cyvabex.premium.monthly.subs.android",
    };
    private static final String[] premiumIapIds = new String[]{
            "com.cyvabex.premium.annually.iap.android",
            "com.cyvabex.premium.6months.iap.android",
            "com.cyvabex.premium.monthly.iap.android",
    };

    /**
     * Set by getClient and cleared by release; verifyPurchase reads it directly without
     * connecting.
     */
    private BillingClient billingClient;

    /**
     * The context of the first caller builds the client; later calls reuse it until release,
     * whatever context they pass.
     */
    private BillingClient getClient(Context context) {
        if (billingClient == null) {
            billingClient = BillingClient.newClient(context);
        }
        return billingClient;
    }

    /**
     * Emits true once the client is connected; otherwise fails with the client's response code.
     */
    private Observable<Boolean> connect(Context context) {
        // The connection attempt runs at subscription, and again on each new subscription.
        return Observable.just(context)
                .map(c -> {
                    int code = getClient(c).startConnection();
                    if (code != BillingClient.BillingResponseCode.OK) {
                        Logger.info(TAG, "billing unavailable, code:" + code);
                        // The client's own code travels in the exception, so callers see the exact
                        // reason for the failed connection.
                        throw new CodedException(code, "billing unavailable");
                    }
                    return true;
                });
    }

    @Override
    public Observable<Boolean> checkAvailable(Context context) {
        return connect(context);
    }

    @Override
    public void release() {
        // The null check lets release be called twice or before any use; clearing the field makes
        // getClient build a fresh client next time.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public boolean supportsFeature(int feature, boolean isSubscriptions, int count) {
        // True for features 1 and 2 only; isSubscriptions and count do not change the answer.
        return feature == 1 || feature == 2;
    }

    @Override
    public Observable<Boolean> checkConnected(Context context) {
        return connect(context);
    }

    @Override
    public String getName() {
        return "googleplay";
    }

    @Override
    public String[] getSkuIds(int type) {
        // Types other than 1 and 2 get EMPTY_STRINGS, not null.
        switch (type) {
            case 1:
                return plusSubsIds;
            case 2:
                return premiumSubsIds;
            default:
                return EMPTY_STRINGS;
        }
    }

    @Override
    public String[] getSkuNames(int type) {
        switch (type) {
            case 1:
                return plusSubsIds;
            case 2:
                return premiumSubsIds;
            default:
                // Unlike getSkuIds and getSkuPrices, an unknown type yields null here, so callers
                // must check for null.
                return null;
        }
    }

    @Override
    public String[] getSkuPrices(int type) {
        switch (type) {
            case 1:
                return plusIapIds;
            case 2:
                return premiumIapIds;
            default:
                return EMPTY_STRINGS;
        }
    }

    /**
     * This platform gives a fixed status 0 and no description or locale for every product.
     */
    @Override
    public int getStatus(int product) {
        return 0;
    }

    @Override
    public String getDescription(int product) {
        return null;
    }

    @Override
    public String getLocale(int product) {
        return null;
    }

    @Override
    public Observable<Map<String, PurchaseItemDetail>> queryProductDetails(Context context, boolean isSubscriptions, List<String> skuIdList) {
        return connect(context)
                .map(connected -> {
                    // isSubscriptions picks the SUBS or INAPP query for the given ids.
                    Map<String, String> prices = getClient(context).querySkuPrices(
                            isSubscriptions ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP, skuIdList);
                    // A null price map is reported as BILLING_UNAVAILABLE; an empty map passes
                    // through as an empty result.
                    if (prices == null) {
                        throw new CodedException(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "billing unavailable");
                    }
                    Map<String, PurchaseItemDetail> result = com.google.common.collect.Maps.newHashMap();
                    for (Map.Entry<String, String> entry : prices.entrySet()) {
                        // Each detail carries only the product id and the price string the client
                        // returned.
                        result.put(entry.getKey(), new PurchaseItemDetail().setProductId(entry.getKey()).setPrice(entry.getValue()));
                    }
                    return result;
                });
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> queryProducts(Context context) {
        return queryOwned(context, BillingClient.SkuType.INAPP);
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> querySubscriptions(Context context) {
        return queryOwned(context, BillingClient.SkuType.SUBS);
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> queryPurchases(Context context) {
        // zipWith waits for both queries and fails if either fails. Subscriptions are put in last,
        // so a SKU found by both queries keeps its subscription entry.
        return queryProducts(context)
                .zipWith(querySubscriptions(context), (products, subscriptions) -> {
                    Map<String, PurchaseInfo> all = com.google.common.collect.Maps.newHashMap(products);
                    all.putAll(subscriptions);
                    return all;
                });
    }

    private Observable<Map<String, PurchaseInfo>> queryOwned(Context context, String skuType) {
        return connect(context)
                .map(connected -> {
                    Map<String, PurchaseInfo> result = com.google.common.collect.Maps.newHashMap();
                    // Keyed by SKU, so if two purchases share a SKU, the later one in the list
                    // wins.
                    for (Purchase purchase : getClient(context).queryPurchases(skuType)) {
                        result.put(purchase.getSku(), toPurchaseInfo(purchase, skuType));
                    }
                    return result;
                });
    }

    /**
     * The subscription flag comes from which query found the purchase, not from the purchase
     * itself.
     */
    private static PurchaseInfo toPurchaseInfo(Purchase purchase, String skuType) {
        return new PurchaseInfo()
                .setSku(purchase.getSku())
                .setOrderId(purchase.getOrderId())
                .setPurchaseToken(purchase.getPurchaseToken())
                .setPurchaseTime(purchase.getPurchaseTime())
                .setAutoRenewing(purchase.isAutoRenewing())
                .setAcknowledged(purchase.isAcknowledged())
                .setSubscription(BillingClient.SkuType.SUBS.equals(skuType));
    }

    /**
     * Play reports a finished purchase as owned; any other answer (unavailable, cancelled) fails
     * with its response code.
     */
    @Override
    public Observable<PurchaseInfo> purchase(Activity activity, PurchaseInfo purchaseInfo, PurchaseInfo oldPurchaseInfo) {
        // The caller's subscription flag decides which kind of billing flow and owned-purchase
        // query are used.
        String skuType = purchaseInfo.isSubscription() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        return connect(activity)
                .map(connected -> {
                    int code = getClient(activity).launchBillingFlow(activity, purchaseInfo.getSku(), skuType);
                    // Only ITEM_ALREADY_OWNED counts as success here; any other code, OK included,
                    // fails with that code.
                    if (code != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        throw new CodedException(code, "purchase not completed");
                    }
                    // Owned purchases are queried again so the result carries Play's order id,
                    // token and time rather than the caller's input.
                    for (Purchase purchase : getClient(activity).queryPurchases(skuType)) {
                        if (purchase.getSku().equals(purchaseInfo.getSku())) {
                            return toPurchaseInfo(purchase, skuType);
                        }
                    }
                    // The SKU was reported owned but is not in the list, so the call fails with
                    // the ITEM_ALREADY_OWNED code.
                    throw new CodedException(code, "owned purchase not found");
                });
    }

    @Override
    public Observable<Boolean> isPurchased(Context context, PurchaseInfo purchaseInfo) {
        String skuType = purchaseInfo.isSubscription() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        // Any error, such as a failed connection, is turned into false, so callers cannot tell
        // "not owned" from "could not check".
        return queryOwned(context, skuType)
                .map(owned -> owned.containsKey(purchaseInfo.getSku()))
                .onErrorReturnItem(false);
    }

    /**
     * Acknowledges the purchase with Play; false when Play refuses or is out of reach.
     */
    @Override
    public Observable<Boolean> verifyPurchase(PurchaseInfo purchaseInfo) {
        // No connect here: before any other call has built the client the result is false, and
        // only an OK acknowledgement gives true.
        return Observable.just(purchaseInfo)
                .map(info -> billingClient != null
                        && billingClient.acknowledgePurchase(info.getPurchaseToken()) == BillingClient.BillingResponseCode.OK);
    }
}
