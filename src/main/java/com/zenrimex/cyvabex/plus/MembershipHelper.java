package com.zenrimex.cyvabex.plus;

import android.content.Context;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.plus.kids.KidsVipManager;

/**
 * Membership questions answered from the stored due dates alone; without a stored membership
 * every answer is false.
 */
public class MembershipHelper {

    /**
     * A valid family plan or Premium.
     */
    public static boolean isPremium(Context context) {
        return FamilyApi.isFamilyValid(context) || PremiumManager.isPremium(context);
    }

    /**
     * Any paid membership: family, Premium, Plus or kids VIP.
     */
    public static boolean isMember(Context context) {
        return isPremium(context) || PlusManager.isPlusActive(context) || KidsVipManager.isVip(context);
    }

    /**
     * Changing the phone number is a Premium feature, and in kids mode a kids VIP one.
     */
    public static boolean canUpdatePhone(Context context) {
        return App.isKidsMode() ? KidsVipManager.isVip(context) : isPremium(context);
    }
}
