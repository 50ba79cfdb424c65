package com.zenrimex.cyvabex.model;

import android.content.Context;

import com.zenrimex.cyvabex.plus.MembershipHelper;

/**
 * Whether the user supports the app, which is having a paid membership stored.
 */
public class SupportStatus {

    public static boolean hasSupported(Context context) {
        return MembershipHelper.isMember(context);
    }
}
