/* Stand-in for the Google Play Billing library (com.android.billingclient:billing, not served here),
   answering unpaid. Google Play is out of reach, so the client does not connect
   (BILLING_UNAVAILABLE) and nothing is owned. Only the calls the app's Google purchase platform
   makes are kept, in a simpler, synchronous shape.
   Test hooks: setTestSignedIn(boolean) makes Play reachable (products are then offered at the
   price "1.00" and a purchase flow is cancelled by the user); setTestPurchased(sku, skuType) marks
   a product owned; clearTestPurchases(). */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    private static boolean testSignedIn;
    private static final Map<String, Purchase> testPurchases = new LinkedHashMap<>();

    private final Context context;

    private BillingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BillingClient newClient(Context context) {
        return new BillingClient(context);
    }

    /**
     * OK when Play is reachable, else BILLING_UNAVAILABLE.
     */
    public int startConnection() {
        return testSignedIn ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE;
    }

    public boolean isReady() {
        return testSignedIn;
    }

    /**
     * The price of each requested product, or null when Play is out of reach.
     */
    public Map<String, String> querySkuPrices(String skuType, List<String> skus) {
        if (!testSignedIn) {
            return null;
        }
        Map<String, String> prices = new LinkedHashMap<>();
        for (String sku : skus) {
            prices.put(sku, "1.00");
        }
        return prices;
    }

    /**
     * The owned products of one type; empty when Play is out of reach.
     */
    public List<Purchase> queryPurchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        if (!testSignedIn) {
            return result;
        }
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases.values()) {
                if (purchase.getSkuType().equals(skuType)) {
                    result.add(purchase);
                }
            }
        }
        return result;
    }

    /**
     * A purchase never completes: BILLING_UNAVAILABLE without Play, ITEM_ALREADY_OWNED for an owned
     * product, else USER_CANCELED.
     */
    public int launchBillingFlow(Activity activity, String sku, String skuType) {
        if (!testSignedIn) {
            return BillingResponseCode.BILLING_UNAVAILABLE;
        }
        synchronized (testPurchases) {
            if (testPurchases.containsKey(sku)) {
                return BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        return BillingResponseCode.USER_CANCELED;
    }

    public int acknowledgePurchase(String purchaseToken) {
        if (!testSignedIn) {
            return BillingResponseCode.BILLING_UNAVAILABLE;
        }
        synchronized (testPurchases) {
            for (Map.Entry<String, Purchase> entry : testPurchases.entrySet()) {
                if (entry.getValue().getPurchaseToken().equals(purchaseToken)) {
                    entry.setValue(entry.getValue().acknowledged());
                }
            }
        }
        return BillingResponseCode.OK;
    }

    public void endConnection() {
    }

    /** Test hook. */
    public static void setTestSignedIn(boolean signedIn) {
        testSignedIn = signedIn;
    }

    /** Test hook: the product is owned from now on. */
    public static void setTestPurchased(String sku, String skuType) {
        synchronized (testPurchases) {
            long now = System.currentTimeMillis();
            testPurchases.put(sku, new Purchase(sku, skuType, "GPA.test-" + testPurchases.size(), "token-" + sku, now, false));
        }
    }

    /** Test hook. */
    public static void clearTestPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }
}
