/*
 * Mutable holder for one purchase's details, filled entirely through the constructor. Most fields
 * can be changed later through setters, but price and duration can only be read.
 */
package com.zenrimex.cyvabex.plus;

public class PurchaseParams {

    private String productId;
    private String token;
    private int quantity;
    private String receipt;
    private String currency;
    private int period;
    /**
     * Only the constructor sets price, and there is no setter, so it stays fixed for the object's
     * lifetime.
     */
    private int price;
    /**
     * Like price, duration has only a getter and keeps its constructor value.
     */
    private int duration;

    /**
     * Arguments are stored exactly as given, with no null or range checks.
     */
    public PurchaseParams(String productId, String token, int quantity, String receipt, String currency, int period,
                          int price, int duration) {
        this.productId = productId;
        this.token = token;
        this.quantity = quantity;
        this.receipt = receipt;
        this.currency = currency;
        this.period = period;
        this.price = price;
        this.duration = duration;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPrice() {
        return price;
    }

    public int getDuration() {
        return duration;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
