/*
 * Defines the contract each payment plugin implements: reactive availability, connection,
 * catalogue, purchase and verification calls, plus synchronous arrays of SKU ids, names and prices
 * per type that PurchaseManager matches by index. PurchaseManager selects an implementation by
 * getName(), so each plugin needs a distinct name for routing to reach it.
 */
package com.zenrimex.cyvabex.purchase;

import android.app.Activity;
import android.content.Context;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * 支付方式插件
 */

public abstract class PurchasePlatform {

    /**
     * Three empty strings, the fallback SKU array returned by PurchaseManager and
     * UnsupportedPurchasePlatform, so convertProductId can index 0 to 2 without a null check.
     */
    protected static final String[] EMPTY_STRINGS = new String[]{"", "", ""};

    public abstract Observable<Boolean> checkAvailable(Context context);

    public abstract void release();

    public abstract boolean supportsFeature(int feature, boolean isSubscriptions, int count);

    public abstract Observable<Boolean> checkConnected(Context context);

    public abstract String getName();

    public abstract String[] getSkuIds(int type);

    public abstract String[] getSkuNames(int type);

    public abstract String[] getSkuPrices(int type);

    public abstract int getStatus(int product);

    public abstract String getDescription(int product);

    public abstract String getLocale(int product);

    public abstract Observable<Map<String, PurchaseItemDetail>> queryProductDetails(Context context, boolean isSubscriptions, List<String> skuIdList);

    public abstract Observable<Map<String, PurchaseInfo>> queryProducts(Context context);

    public abstract Observable<Map<String, PurchaseInfo>> querySubscriptions(Context context);

    public abstract Observable<Map<String, PurchaseInfo>> queryPurchases(Context context);

    /**
     * PurchaseManager always passes null for oldPurchaseInfo.
     */
    public abstract Observable<PurchaseInfo> purchase(Activity activity, PurchaseInfo purchaseInfo, PurchaseInfo oldPurchaseInfo);

    public abstract Observable<Boolean> isPurchased(Context context, PurchaseInfo purchaseInfo);

    public abstract Observable<Boolean> verifyPurchase(PurchaseInfo purchaseInfo);
}
