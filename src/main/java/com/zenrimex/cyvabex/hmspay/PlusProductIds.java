/*
 * Holds plus-tier Huawei product IDs: subscription IDs for config type 1, and iap IDs returned by
 * getSkuPrices, each ordered annual, six-month, monthly.
 */
package com.zenrimex.cyvabex.hmspay;

/**
 * 加号会员商品ID
 */

interface PlusProductIds {
    String[] subscribeProductIds = {
            "com.cyvabex.plus.annually.android.huawei",
            "com.cyvabex.plus.6months.android.huawei",
            "com.cyvabex.plus.monthly.android.huawei",
    };

    String[] subscribeIapProductIds = {
            "com.cyvabex.plus.annually.iap.android.huawei",
            "com.cyvabex.plus.6months.iap.android.huawei",
            "com.cyvabex.plus.monthly.iap.android.huawei",
    };
}
