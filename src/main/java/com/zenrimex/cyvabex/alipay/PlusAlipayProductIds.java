/*
 * Holds the Alipay ids for product 1: one-off and subscription sets in annual, six-month and
 * monthly order, each with a ".test" twin. AlipayPayProvider returns plusSubsIds from getSkuIds
 * and getSkuNames and plusIapIds from getSkuPrices.
 */
package com.zenrimex.cyvabex.alipay;

interface PlusAlipayProductIds {
    String[] plusIapIds = new String[]{
            "com.cyvabex.plus.annually.iap.android.alipay",
            "com.cyvabex.plus.6months.iap.android.alipay",
            "com.cyvabex.plus.monthly.iap.android.alipay",
    };
    String[] plusIapTestIds = new String[]{
            "com.cyvabex.plus.annually.iap.android.alipay.test",
            "com.cyvabex.plus.6months.iap.android.alipay.test",
            "com.cyvabex.plus.monthly.iap.android.alipay.test",
    };
    /**
     * These must stay in the same period order as plusIapIds, so an index points to one plan in
     * both sets.
     */
    String[] plusSubsIds = new String[]{
            "com.cyvabex.plus.annually.subs.android.alipay",
            "com.cyvabex.plus.6months.subs.android.alipay",
            "com.cyvabex.plus.monthly.subs.android.alipay",
    };
    String[] plusSubsTestIds = new String[]{
            "com.cyvabex.plus.annually.subs.android.alipay.test",
            "com.cyvabex.plus.6months.subs.android.alipay.test",
            "com.cyvabex.plus.monthly.subs.android.alipay.test",
    };
}
