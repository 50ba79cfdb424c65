package com.zenrimex.cyvabex.google.purchase;

import com.zenrimex.cyvabex.purchase.PurchaseManager;

/**
 * The purchase manager of the Google Play builds: Google Play billing is its one platform.
 */
public class GooglePurchaseManager extends PurchaseManager {

    public GooglePurchaseManager() {
        super(new GooglePlayPlatform());
    }
}
