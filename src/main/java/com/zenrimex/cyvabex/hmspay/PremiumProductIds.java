/*
 * Holds premium-tier Huawei product IDs: subscription IDs returned for config type 2 by getSkuIds
 * and getSkuNames, and iap IDs from getSkuPrices, ordered annual, six-month, monthly.
 */
package com.zenrimex.cyvabex.hmspay;

/**
 * 付费会员商品ID
 */

public interface PremiumProductIds {
    String[] premiumProductIds = {
            "com.cyvabex.premium.annually.android.huawei",
            "com.cyvabex.premium.6months.android.huawei",
            "com.cyvabex.premium.monthly.android.huawei",
    };

    String[] premiumIapProductIds = {
            "com.cyvabex.premium.annually.iap.android.huawei",
            "com.cyvabex.premium.6months.iap.android.huawei",
            "com.cyvabex.premium.monthly.iap.android.huawei",
    };
}
