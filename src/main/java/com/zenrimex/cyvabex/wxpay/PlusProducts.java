/*
 * Plus-plan WeChat Pay product IDs in annual, six-month and monthly order, with matching .test
 * IDs; WxPayProvider returns productIds2 for product type 1.
 */
package com.zenrimex.cyvabex.wxpay;

interface PlusProducts {
    String[] productIds2 = {
                    "com.cyvabex.plus.annually.iap.android.wxpay",
                    "com.cyvabex.plus.6months.iap.android.wxpay",
                    "com.cyvabex.plus.monthly.iap.android.wxpay",
    };

    String[] testProductIds2 = {
                    "com.cyvabex.plus.annually.iap.android.wxpay.test",
                    "com.cyvabex.plus.6months.iap.android.wxpay.test",
                    "com.cyvabex.plus.monthly.iap.android.wxpay.test",
    };
}
