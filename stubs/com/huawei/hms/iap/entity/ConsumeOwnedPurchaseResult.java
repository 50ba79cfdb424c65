/* Stand-in for the Huawei HMS IAP SDK: the (empty) result of a successful call. */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
