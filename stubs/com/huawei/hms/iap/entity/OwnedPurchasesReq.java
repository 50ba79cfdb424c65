/* Stand-in for the Huawei HMS IAP SDK: a request for the user's purchases of one price type
   (0 one-off, 2 subscription). */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {

    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
