package com.zenrimex.cyvabex.plus;

import android.content.Context;

/**
 * Education membership. No purchase or restore stores an education plan on this device, so the
 * answer is always false.
 */
public class EduChecker {

    public static boolean isVip(Context context) {
        return false;
    }
}
