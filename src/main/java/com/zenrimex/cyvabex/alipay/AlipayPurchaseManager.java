package com.zenrimex.cyvabex.alipay;

import com.zenrimex.cyvabex.purchase.PurchaseManager;

/**
 * The purchase manager of Alipay alone.
 */
public class AlipayPurchaseManager extends PurchaseManager {

    public AlipayPurchaseManager() {
        super(new AlipayPayProvider());
    }
}
