package com.zenrimex.cyvabex.family;

import android.content.Context;

/**
 * Family membership as the stored family due date gives it.
 */
public class FamilyChecker {

    public static boolean isVip(Context context) {
        return FamilyApi.isFamilyValid(context);
    }
}
