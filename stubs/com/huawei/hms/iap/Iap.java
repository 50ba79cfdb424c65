/* Stand-in for the Huawei HMS IAP SDK, answering unpaid. Without HMS Core (package com.huawei.hwid)
   every call fails; with it the user counts as not signed in to a HUAWEI ID (60050) unless a test
   says otherwise. Each requested product is offered at the price "1.00"; a purchase attempt is
   cancelled by the user (60000), or refused as already owned (60051); nothing is owned unless a
   test says so.
   Test hooks: setTestSignedIn(boolean), setTestPurchased(productId, subscription),
   clearTestPurchases(). */
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Iap {

    private static boolean signedIn;
    /** Purchase data (JSON) by purchase token, as a test set them; key "sub" marks subscriptions. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();

    private Iap() {
    }

    /** Test hook: whether the user counts as signed in to a HUAWEI ID. */
    public static synchronized void setTestSignedIn(boolean value) {
        signedIn = value;
    }

    /** Test hook: marks a product as bought (a one-off purchase or a valid subscription). */
    public static synchronized void setTestPurchased(String productId, boolean subscription) {
        try {
            JSONObject data = new JSONObject()
                    .put("productId", productId)
                    .put("purchaseToken", "token-" + productId)
                    .put("purchaseState", 0)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("autoRenewing", subscription)
                    .put("subIsvalid", subscription)
                    .put("sub", subscription);
            if (subscription) {
                data.put("subscriptionId", "sub-" + productId);
            }
            owned.put("token-" + productId, data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: forgets every bought product. */
    public static synchronized void clearTestPurchases() {
        owned.clear();
    }

    /**
     * Each call makes a new client over the application context; the real client talks to HMS
     * Core, while this one answers only from the static signed-in flag and owned map.
     */
    public static IapClient getIapClient(Context context) {
        return new Client(context.getApplicationContext());
    }

    private static final class Client implements IapClient {
        private final Context context;

        Client(Context context) {
            this.context = context;
        }

        private Exception unavailable() {
            if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context, 0) != 0) {
                return new IapApiException(new Status(907135000, "HMS Core is not installed"));
            }
            synchronized (Iap.class) {
                if (!signedIn) {
                    return new IapApiException(new Status(60050, "HUAWEI ID not signed in"));
                }
            }
            return null;
        }

        @Override
        public Task<IsEnvReadyResult> isEnvReady() {
            Exception e = unavailable();
            return e != null ? Tasks.fromException(e) : Tasks.fromResult(new IsEnvReadyResult());
        }

        @Override
        public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
            Exception e = unavailable();
            if (e != null) {
                return Tasks.fromException(e);
            }
            List<ProductInfo> list = new ArrayList<>();
            for (String id : req.getProductIds()) {
                // Every requested id gets the fixed price "1.00", whether or not such a product
                // exists, unlike the real call, which fetches product data from the store.
                list.add(new ProductInfo(id, "1.00"));
            }
            return Tasks.fromResult(new ProductInfoResult(list));
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            Exception e = unavailable();
            if (e != null) {
                return Tasks.fromException(e);
            }
            List<String> list = new ArrayList<>();
            synchronized (Iap.class) {
                for (JSONObject data : owned.values()) {
                    // Price type 2 selects the entries marked "sub"; any other type, 0 or 1 alike,
                    // gets every one-off entry.
                    if (data.optBoolean("sub") == (req.getPriceType() == 2)) {
                        list.add(data.toString());
                    }
                }
            }
            return Tasks.fromResult(new OwnedPurchasesResult(list));
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            Exception e = unavailable();
            if (e != null) {
                return Tasks.fromException(e);
            }
            synchronized (Iap.class) {
                if (owned.containsKey("token-" + req.getProductId())) {
                    return Tasks.fromException(new IapApiException(new Status(60051, "product already owned")));
                }
            }
            // No payment screen is ever offered: a product not yet owned always ends as if the
            // user cancelled, where the real call returns an intent to start the purchase.
            return Tasks.fromException(new IapApiException(new Status(60000, "cancelled by the user")));
        }

        @Override
        public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            Exception e = unavailable();
            if (e != null) {
                return Tasks.fromException(e);
            }
            synchronized (Iap.class) {
                JSONObject data = owned.get(req.getPurchaseToken());
                if (data != null && !data.optBoolean("sub")) {
                    owned.remove(req.getPurchaseToken());
                    return Tasks.fromResult(new ConsumeOwnedPurchaseResult());
                }
            }
            return Tasks.fromException(new IapApiException(new Status(60052, "product not owned")));
        }

        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent intent) {
            return new PurchaseResultInfo(intent.getIntExtra("returnCode", 60000),
                    intent.getStringExtra("inAppPurchaseData"), intent.getStringExtra("errMsg"));
        }
    }
}
