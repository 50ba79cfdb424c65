/*
 * Carries one product's display price, the value type PurchasePlatform.queryProductDetails places
 * in its map keyed by string.
 */
package com.zenrimex.cyvabex.purchase;

/**
 * 商品详情
 */

public class PurchaseItemDetail {

    private String productId;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;

    /**
     * Setters return this so they can be chained.
     */
    public PurchaseItemDetail setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getPrice() {
        return price;
    }

    public PurchaseItemDetail setPrice(String price) {
        this.price = price;
        return this;
    }

    @Override
    public String toString() {
        // Prints all four fields, including the micros amount and the currency code.
        return "PurchaseItemDetail{" +
                "productId='" + productId + '\'' +
                ", price='" + price + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                '}';
    }
}
