package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Purchase check body: the buyer, the product and the store's token for the purchase.
 */
public class PurchaseBody extends BaseBody {

    private final String uid;
    private final String productId;
    private final String purchaseToken;

    public PurchaseBody(String uid, String productId, String purchaseToken, String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        super(packageName, deviceId, appVersion, channel, prod);
        this.uid = uid;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    @NonNull
    @Override
    public String toString() {
        // The purchase token is kept out of the log.
        return "PurchaseBody{" +
                "uid='" + uid + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }
}
