/*
 * Holds the Alipay ids for product 2: one-off and subscription sets, each in annual, six-month and
 * monthly order, with matching ".test" arrays. AlipayPayProvider returns premiumSubsIds from
 * getSkuIds and getSkuNames and premiumIapIds from getSkuPrices.
 */
package com.zenrimex.cyvabex.alipay;

interface PremiumAlipayProductIds {
    String[] premiumIapIds = new String[]{
            "com.cyvabex.premium.annually.iap.android.alipay",
            "com.cyvabex.premium.6months.iap.android.alipay",
            "com.cyvabex.premium.monthly.iap.android.alipay",
    };
    String[] premiumIapTestIds = new String[]{
            "com.cyvabex.premium.annually.iap.android.alipay.test",
            "com.cyvabex.premium.6months.iap.android.alipay.test",
            "com.cyvabex.premium.monthly.iap.android.alipay.test",
    };
    /**
     * These are kept in the same period order as premiumIapIds, one plan per index.
     */
    String[] premiumSubsIds = new String[]{
            "com.cyvabex.premium.annually.subs.android.alipay",
            "com.cyvabex.premium.6months.subs.android.alipay",
            "com.cyvabex.premium.monthly.subs.android.alipay",
    };
    String[] premiumSubsTestIds = new String[]{
            "com.cyvabex.premium.annually.subs.android.alipay.test",
            "com.cyvabex.premium.6months.subs.android.alipay.test",
            "com.cyvabex.premium.monthly.subs.android.alipay.test",
    };
}
