/*
 * A package-private, immutable purchase record, so only code in the plus package can build or read
 * it. Both constructors funnel into the private one. The first takes a gift receiver and sets the
 * purchase time to 0. The second takes a purchase time and stores "" as the gift receiver. Every
 * field is final and assigned once.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;

/**
 * A store purchase as VipManager reports it to the payment server. currency, region and price
 * carry the three labels of the pay report (the purchase kind, the action and the source).
 */
class PurchaseInfo {

    /**
     * Kept as passed, not converted to the application context, so whatever Context the caller
     * gives stays referenced while this object lives.
     */
    private final Context context;
    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final boolean transfer;
    private final String currency;
    private final String region;
    private final String price;
    private final String giftReceiver;

    /**
     * Example: building through this constructor always stores purchaseTime 0 together with the
     * given gift receiver.
     */
    PurchaseInfo(Context context, String productId, String orderId, String purchaseToken, boolean transfer,
                 String currency, String region, String price, String giftReceiver) {
        this(context, productId, orderId, purchaseToken, 0, transfer, currency, region, price, giftReceiver);
    }

    /**
     * Here the gift receiver is "" rather than null, so getGiftReceiver() never returns null for
     * objects built this way.
     */
    PurchaseInfo(Context context, String productId, String orderId, String purchaseToken, long purchaseTime,
                 boolean transfer, String currency, String region, String price) {
        this(context, productId, orderId, purchaseToken, purchaseTime, transfer, currency, region, price, "");
    }

    /**
     * The single place fields are set; new fields belong here so both public constructors stay in
     * step.
     */
    private PurchaseInfo(Context context, String productId, String orderId, String purchaseToken, long purchaseTime,
                         boolean transfer, String currency, String region, String price, String giftReceiver) {
        this.context = context;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.transfer = transfer;
        this.currency = currency;
        this.region = region;
        this.price = price;
        this.giftReceiver = giftReceiver;
    }

    Context getContext() {
        return context;
    }

    String getProductId() {
        return productId;
    }

    String getOrderId() {
        return orderId;
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    boolean isTransfer() {
        return transfer;
    }

    String getCurrency() {
        return currency;
    }

    String getRegion() {
        return region;
    }

    String getPrice() {
        return price;
    }

    String getGiftReceiver() {
        return giftReceiver;
    }
}
