package com.zenrimex.cyvabex.plus;

/**
 * The membership a contact shows (badge and avatar frame), read from the due dates VipManager
 * finds on the contact, friend, member or call log item. Lists compare these to tell whether a
 * row must be redrawn.
 */
public class PlusUtils {

    /**
     * 3 family, 2 Premium, 1 Plus, 0 none: the highest membership whose due date is still ahead.
     */
    public static int getPlusType(Object o) {
        long now = System.currentTimeMillis();
        if (getPlusFrame(o) > now) {
            return 3;
        }
        if (getPlusBadge(o) > now) {
            return 2;
        }
        if (getPlusLevel(o) > now) {
            return 1;
        }
        return 0;
    }

    /**
     * The Plus due date.
     */
    public static long getPlusLevel(Object o) {
        return VipManager.getVipExpireTime(o);
    }

    /**
     * The Premium due date.
     */
    public static long getPlusBadge(Object o) {
        return VipManager.getPremiumExpireTime(o);
    }

    /**
     * The family due date.
     */
    public static long getPlusFrame(Object o) {
        return VipManager.getPlusExpireTime(o);
    }
}
