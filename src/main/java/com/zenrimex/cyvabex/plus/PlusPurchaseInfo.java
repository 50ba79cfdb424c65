/*
 * An immutable holder whose two public constructors both feed the private one. One takes a gift
 * receiver and fixes the purchase time at 0. The other takes a purchase time and stores an empty
 * gift receiver. Every field is final and set once, so an instance can be passed between threads
 * without copying.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;

/**
 * A store purchase as the kids VIP requests report it to the payment server. productName,
 * priceText and currency carry the three labels of the pay report (the purchase kind, the action
 * and the source).
 */
public class PlusPurchaseInfo {

    /**
     * Stored exactly as given; unlike JTProfileManager, it is not swapped for the application
     * context, so a caller passing an Activity keeps it referenced for this object's lifetime.
     */
    private final Context context;
    private final String productId;
    private final String orderId;
    private final String token;
    /**
     * 0 whenever the gift constructor built the object, so a reader cannot tell "no time given"
     * from the epoch.
     */
    private final long purchaseTime;
    private final boolean transfer;
    private final String productName;
    private final String priceText;
    private final String currency;
    private final String giftReceiver;

    /**
     * For example, new PlusPurchaseInfo(ctx, "p", "o", "t", false, kind, action, source, receiver)
     * yields getPurchaseTime() == 0.
     */
    public PlusPurchaseInfo(Context context, String productId, String orderId, String token, boolean transfer,
                            String productName, String priceText, String currency, String giftReceiver) {
        this(context, productId, orderId, token, 0, transfer, productName, priceText, currency, giftReceiver);
    }

    /**
     * The gift receiver becomes "" rather than null here, so no gift and an empty receiver look
     * the same.
     */
    public PlusPurchaseInfo(Context context, String productId, String orderId, String token, long purchaseTime,
                            boolean transfer, String productName, String priceText, String currency) {
        this(context, productId, orderId, token, purchaseTime, transfer, productName, priceText, currency, "");
    }

    private PlusPurchaseInfo(Context context, String productId, String orderId, String token, long purchaseTime,
                             boolean transfer, String productName, String priceText, String currency, String giftReceiver) {
        this.context = context;
        this.productId = productId;
        this.orderId = orderId;
        this.token = token;
        this.purchaseTime = purchaseTime;
        this.transfer = transfer;
        this.productName = productName;
        this.priceText = priceText;
        this.currency = currency;
        this.giftReceiver = giftReceiver;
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

    public String getToken() {
        return token;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Returns the flag passed at construction unchanged.
     */
    public boolean getTransfer() {
        return transfer;
    }

    public String getProductName() {
        return productName;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getCurrency() {
        return currency;
    }
}
