/*
 * Lists the kids one-off ids: lifetime, yearly, six-month and monthly, each with a ".test" twin at
 * the same index. AlipayPayProvider returns kidsIapIds from getSkuPrices for product 4 and has no
 * kids subscription list.
 */
package com.zenrimex.cyvabex.alipay;

public interface KidsAlipayProductIds {
    String[] kidsIapIds = new String[]{
            "com.cyvabex.kids.lifetime.iap.android.alipay",
            "com.cyvabex.kids.year.iap.android.alipay",
            "com.cyvabex.kids.months6.iap.android.alipay",
            "com.cyvabex.kids.month.iap.android.alipay",
    };
    String[] kidsIapTestIds = new String[]{
            "com.cyvabex.kids.lifetime.iap.android.alipay.test",
            "com.cyvabex.kids.year.iap.android.alipay.test",
            "com.cyvabex.kids.months6.iap.android.alipay.test",
            "com.cyvabex.kids.month.iap.android.alipay.test",
    };
}
