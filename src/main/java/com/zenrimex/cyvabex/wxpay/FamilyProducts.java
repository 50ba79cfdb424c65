/*
 * Family-plan WeChat Pay product IDs in annual, six-month and monthly order, plus test IDs formed
 * by appending .test; WxPayProvider returns productIds4 for product type 5.
 */
package com.zenrimex.cyvabex.wxpay;

interface FamilyProducts {
    String[] productIds4 = {
            "com.cyvabex.family.annually.iap.android.wxpay",
            "com.cyvabex.family.6months.iap.android.wxpay",
            "com.cyvabex.family.monthly.iap.android.wxpay",
    };

    String[] testProductIds4 = {
            "com.cyvabex.family.annually.iap.android.wxpay.test",
            "com.cyvabex.family.6months.iap.android.wxpay.test",
            "com.cyvabex.family.monthly.iap.android.wxpay.test",
    };
}
