/*
 * Wraps the payment screen's result Intent for the RxBus; a null Intent fails the purchase.
 */
package com.zenrimex.cyvabex.hmspay;

import android.content.Intent;

public class PayResultIntent {
    private final Intent intent;

    public PayResultIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
