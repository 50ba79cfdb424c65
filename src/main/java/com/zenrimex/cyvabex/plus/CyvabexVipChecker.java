package com.zenrimex.cyvabex.plus;

import android.content.Context;

/**
 * The app's own VIP membership is Plus; the stored Plus due date decides.
 */
public class CyvabexVipChecker {

    public static boolean isVip(Context context) {
        return PlusManager.isPlusActive(context);
    }
}
