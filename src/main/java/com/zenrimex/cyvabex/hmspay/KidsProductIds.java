/*
 * Lists kids product IDs: three subscriptions in one array and four one-time purchases in another.
 */
package com.zenrimex.cyvabex.hmspay;

public interface KidsProductIds {
    String[] kidsSubscriptionIds = {"com.cyvabex.kids.year.days3.android.huawei", "com.cyvabex.kids.months6.days3.android.huawei", "com.cyvabex.kids.month.days3.android.huawei",
    };
    String[] kidsIapIds = {"com.cyvabex.kids.lifetime.iap.android.huawei", "com.cyvabex.kids.year.iap.android.huawei", "com.cyvabex.kids.months6.iap.android.huawei",
            "com.cyvabex.kids.month.iap.android.huawei",
    };
}
