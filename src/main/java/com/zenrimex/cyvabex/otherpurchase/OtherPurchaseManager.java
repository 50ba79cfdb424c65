package com.zenrimex.cyvabex.otherpurchase;

import com.zenrimex.cyvabex.hmspay.HuaweiPayService;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.wxpay.WxPayProvider;

/**
 * The purchase manager of the China builds' other pay platforms: WeChat Pay and Huawei IAP.
 */
public class OtherPurchaseManager extends PurchaseManager {

    public OtherPurchaseManager() {
        super(new WxPayProvider(), new HuaweiPayService());
    }
}
