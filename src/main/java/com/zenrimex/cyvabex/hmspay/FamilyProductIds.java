/*
 * Holds three subscription product ID strings in one shared constant array.
 */
package com.zenrimex.cyvabex.hmspay;

public interface FamilyProductIds {
    String[] familySubscriptionIds = {"com.cyvabex.family.annually.android.huawei", "com.cyvabex.family.6months.android.huawei", "com.cyvabex.family.monthly.android.huawei",
    };
}
