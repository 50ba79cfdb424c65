/* Stand-in for the Google Play Billing library (com.android.billingclient:billing, not served here):
   an owned product, as BillingClient's test hook records it. */
package com.android.billingclient.api;

public class Purchase {

    private final String sku;
    private final String skuType;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final boolean acknowledged;

    Purchase(String sku, String skuType, String orderId, String purchaseToken, long purchaseTime, boolean acknowledged) {
        this.sku = sku;
        this.skuType = skuType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.acknowledged = acknowledged;
    }

    Purchase acknowledged() {
        return new Purchase(sku, skuType, orderId, purchaseToken, purchaseTime, true);
    }

    public String getSku() {
        return sku;
    }

    String getSkuType() {
        return skuType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Every subscription counts as auto-renewing in this stub, while the library reads the
     * purchase's autoRenewing flag, which turns false once the subscription is cancelled.
     */
    public boolean isAutoRenewing() {
        return BillingClient.SkuType.SUBS.equals(skuType);
    }
}
