/*
 * Holds the Alipay id strings that AlipayPayProvider uses for product 5. There is a one-off (iap)
 * set and a subscription (subs) set, each in annual, six-month and monthly order, plus a matching
 * ".test" set for each.
 */
package com.zenrimex.cyvabex.alipay;

interface FamilyAlipayProductIds {

    /**
     * Index i means the same period in every array here, so entries must be added or reordered in
     * all four arrays together.
     */
    String[] annualIapIds = new String[]{
            "com.cyvabex.family.annually.iap.android.alipay",
            "com.cyvabex.family.6months.iap.android.alipay",
            "com.cyvabex.family.monthly.iap.android.alipay",
    };

    String[] annualIapTestIds = new String[]{
            "com.cyvabex.family.annually.iap.android.alipay.test",
            "com.cyvabex.family.6months.iap.android.alipay.test",
            "com.cyvabex.family.monthly.iap.android.alipay.test",
    };

    String[] annualSubsIds = new String[] {
            "com.cyvabex.family.annually.subs.android.alipay",
            "com.cyvabex.family.6months.subs.android.alipay",
            "com.cyvabex.family.monthly.subs.android.alipay",
    };

    String[] annualSubsTestIds = new String[] {
            "com.cyvabex.family.annually.subs.android.alipay.test",
            "com.cyvabex.family.6months.subs.android.alipay.test",
            "com.cyvabex.family.monthly.subs.android.alipay.test",
    };
}
