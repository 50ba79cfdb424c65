/*
 * Kids-plan WeChat Pay product IDs in lifetime, yearly, six-month and monthly order, each with a
 * .test counterpart at the same index; WxPayProvider returns productIds3 for product type 4
 * through getSkuPrices.
 */
package com.zenrimex.cyvabex.wxpay;

public interface KidsProducts {
    String[] productIds3 = {
                    "com.cyvabex.kids.lifetime.iap.android.wxpay",
                    "com.cyvabex.kids.year.iap.android.wxpay",
                    "com.cyvabex.kids.months6.iap.android.wxpay",
                    "com.cyvabex.kids.month.iap.android.wxpay",
    };

    String[] testProductIds3 = {
                    "com.cyvabex.kids.lifetime.iap.android.wxpay.test",
                    "com.cyvabex.kids.year.iap.android.wxpay.test",
                    "com.cyvabex.kids.months6.iap.android.wxpay.test",
                    "com.cyvabex.kids.month.iap.android.wxpay.test",
    };
}
