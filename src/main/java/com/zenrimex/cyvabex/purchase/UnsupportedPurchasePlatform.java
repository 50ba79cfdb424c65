/*
 * Implements PurchasePlatform with no store behind it: availability, connection, query and
 * purchase calls fail with CodedException(-128), the two yes/no checks emit false, and synchronous
 * getters return 0, null, false or empty-string arrays. PurchaseManager builds it when no App
 * instance exists, and it is then the platform every name falls back to.
 */
package com.zenrimex.cyvabex.purchase;

import android.app.Activity;
import android.content.Context;

import com.zenrimex.cyvabex.error.CodedException;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class UnsupportedPurchasePlatform extends PurchasePlatform {

    @Override
    public Observable<Boolean> checkAvailable(Context context) {
        return Observable.error(new CodedException(-128));
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void release() {

    }

    @Override
    public boolean supportsFeature(int feature, boolean isSubscriptions, int count) {
        return false;
    }

    @Override
    public Observable<Boolean> checkConnected(Context context) {
        return Observable.error(new CodedException(-128));
    }

    @Override
    public String getName() {
        // When this is PurchaseManager's sole platform, this is the only name a synchronous lookup
        // can match, and findPlatformAsync returns it for any name.
        return "notsupport";
    }

    @Override
    public String[] getSkuIds(int type) {
        // Non-null so convertProductId can search it.
        return EMPTY_STRINGS;
    }

    @Override
    public String[] getSkuNames(int type) {
        // Non-null: the purchase dialogs read one name per plan.
        return EMPTY_STRINGS;
    }

    /**
     * Type 4 gets a fresh four-entry array of empty strings and other types the shared three-entry
     * one, so callers indexing up to 3 for that type stay in bounds.
     */
    @Override
    public String[] getSkuPrices(int type) {
        // One placeholder per plan: the kids page (type 4) reads four, the lifetime plan first.
        return type == 4 ? new String[]{"", "", "", ""} : EMPTY_STRINGS;
    }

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
        return Observable.error(new CodedException(-128));
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> queryProducts(Context context) {
        return Observable.error(new CodedException(-128));
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> querySubscriptions(Context context) {
        return Observable.error(new CodedException(-128));
    }

    @Override
    public Observable<Map<String, PurchaseInfo>> queryPurchases(Context context) {
        return Observable.error(new CodedException(-128));
    }

    @Override
    public Observable<PurchaseInfo> purchase(Activity activity, PurchaseInfo purchaseInfo, PurchaseInfo oldPurchaseInfo) {
        return Observable.error(new CodedException(-128));
    }

    @Override
    public Observable<Boolean> isPurchased(Context context, PurchaseInfo purchaseInfo) {
        // Answers false instead of an error, so callers see not purchased rather than a failure.
        return Observable.just(false);
    }

    @Override
    public Observable<Boolean> verifyPurchase(PurchaseInfo purchaseInfo) {
        return Observable.just(false);
    }
}
