/*
 * Holds one purchase's store data, with fluent setters so a purchase can be built in one chained
 * expression and passed to PurchasePlatform.purchase, isPurchased or verifyPurchase, or returned
 * in a query's map.
 */
package com.zenrimex.cyvabex.purchase;

/**
 * 产品信息
 */

public class PurchaseInfo {

    /**
     * The product ID for the product being purchased.
     */
    private String sku;

    /**
     * A unique order identifier for the transaction.
     */
    private String orderId;

    /**
     * A token that uniquely identifies a purchase for a given product and user pair.
     */
    private String purchaseToken;

    /**
     * The time the product was purchased.
     */
    private long purchaseTime;

    /**
     * Indicates whether the subscription renews automatically.
     */
    private boolean autoRenewing;

    /**
     * Whether the purchase has been acknowledged.
     */
    private boolean acknowledged;

    /**
     * Marks the purchase as a subscription rather than a one-time product; toString prints it
     * under the label isSubscription.
     */
    private boolean subscription;

    /**
     * 透传的自定义内容
     */
    private String developerPayload;

    public String getSku() {
        return sku;
    }

    /**
     * Each setter stores its argument unchanged and returns this, so calls chain, e.g. new
     * PurchaseInfo().setSku(id).setSubscription(true).
     */
    public PurchaseInfo setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public PurchaseInfo setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public PurchaseInfo setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public PurchaseInfo setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
        return this;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public PurchaseInfo setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
        return this;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public PurchaseInfo setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
        return this;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public PurchaseInfo setSubscription(boolean subscription) {
        this.subscription = subscription;
        return this;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public PurchaseInfo setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
        return this;
    }

    @Override
    public String toString() {
        // developerPayload is left out of this text, and the two flags are printed as
        // isAcknowledged and isSubscription rather than by their field names.
        return "PurchaseInfo{" +
                "sku='" + sku + '\'' +
                ", orderId='" + orderId + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", autoRenewing=" + autoRenewing +
                ", isAcknowledged=" + acknowledged +
                ", isSubscription=" + subscription +
                '}';
    }
}
