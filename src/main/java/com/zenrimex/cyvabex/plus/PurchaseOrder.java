/*
 * An immutable purchase record with one constructor that takes every field; nothing is defaulted
 * or checked, so null values pass straight through to the getters. All fields are final and
 * assigned once.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;

/**
 * One store purchase handed to the payment server: the receipt fields, the category it is
 * reported under ("credit", ...) and how it is consumed ("restore", ...).
 */
public class PurchaseOrder {

    /**
     * Stored as given, not converted to the application context, so the caller's Context stays
     * referenced for this object's lifetime.
     */
    private final Context context;
    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    /**
     * Kept in whatever unit the caller passes; no conversion happens here.
     */
    private final long orderTime;
    private final boolean subscription;
    private final String category;
    private final String consumeType;
    private final String betweenId;

    /**
     * Argument order matters: the three strings at the end are category, consumeType and
     * betweenId, and swapping them compiles silently.
     */
    public PurchaseOrder(Context context, String productId, String orderId, String purchaseToken,
                         long orderTime, boolean subscription, String category, String consumeType,
                         String betweenId) {
        this.context = context;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.orderTime = orderTime;
        this.subscription = subscription;
        this.category = category;
        this.consumeType = consumeType;
        this.betweenId = betweenId;
    }

    public Context getContext() {
        return context;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public String getCategory() {
        return category;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public String getBetweenId() {
        return betweenId;
    }
}
