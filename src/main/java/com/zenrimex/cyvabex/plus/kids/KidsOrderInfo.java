/*
 * Plain mutable holder for a product's id, price, currency, description, integer duration and
 * type, and an enabled flag. The constructor sets every field, and each field except duration also
 * has a setter, so duration can only be fixed when the object is created.
 */
package com.zenrimex.cyvabex.plus.kids;

public class KidsOrderInfo {

    private String productId;
    /**
     * Price is kept as text exactly as passed in, so this class does no parsing, rounding or
     * currency formatting of it.
     */
    private String price;
    private String currency;
    private String description;
    private int duration;
    private int type;
    private boolean enabled;

    public KidsOrderInfo(String productId, String price, String currency,
                         String description, int duration, int type, boolean enabled) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.description = description;
        this.duration = duration;
        this.type = type;
        this.enabled = enabled;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
