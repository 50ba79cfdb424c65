/* Stand-in for the Huawei HMS IAP SDK: one product's details. */
package com.huawei.hms.iap.entity;

public class ProductInfo {

    private final String productId;
    private final String price;

    public ProductInfo(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
