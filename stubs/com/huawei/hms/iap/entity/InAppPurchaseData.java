/* Stand-in for the Huawei HMS IAP SDK: one purchase, read from its JSON text. */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only these seven fields; the real class exposes many more, such as the order id.
 */
public class InAppPurchaseData {

    private final JSONObject json;

    public InAppPurchaseData(String jsonText) throws JSONException {
        json = new JSONObject(jsonText);
    }

    public String getProductId() {
        return json.optString("productId", null);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    public String getSubscriptionId() {
        return json.optString("subscriptionId", null);
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public boolean isSubValid() {
        return json.optBoolean("subIsvalid");
    }
}
