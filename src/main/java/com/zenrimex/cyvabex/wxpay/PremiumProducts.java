/*
 * Premium-plan WeChat Pay product IDs in annual, six-month and monthly order, with .test copies at
 * the same indexes; WxPayProvider returns productIds for product type 2, reading it unqualified as
 * an inherited interface constant.
 */
package com.zenrimex.cyvabex.wxpay;

interface PremiumProducts {
    String[] productIds = {
                    "com.cyvabex.premium.annually.iap.android.wxpay",
                    "com.cyvabex.premium.6months.iap.android.wxpay",
                    "com.cyvabex.premium.monthly.iap.android.wxpay",
    };

    String[] testProductIds = {
                    "com.cyvabex.premium.annually.iap.android.wxpay.test",
                    "com.cyvabex.premium.6months.iap.android.wxpay.test",
                    "com.cyvabex.premium.monthly.iap.android.wxpay.test",
    };
}
