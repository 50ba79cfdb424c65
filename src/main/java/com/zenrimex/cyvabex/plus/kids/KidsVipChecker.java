package com.zenrimex.cyvabex.plus.kids;

import android.content.Context;

/**
 * Kids VIP as the stored kids VIP due date gives it.
 */
public class KidsVipChecker {

    public static boolean isVip(Context context) {
        return KidsVipManager.isVip(context);
    }
}
