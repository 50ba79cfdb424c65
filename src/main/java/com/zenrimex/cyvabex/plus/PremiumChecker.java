package com.zenrimex.cyvabex.plus;

import android.content.Context;

/**
 * Call minutes and membership as the stored membership state gives them. Without a membership
 * there are no minutes to ask the payment server for.
 */
public class PremiumChecker {

    public interface Callback {
        /**
         * @param errorCode  -1 when the request failed, otherwise the server's reason
         * @param timeRemain minutes left for the call; 0 means the call may not be placed
         * @param brief      the price per minute the server reports
         */
        void onResult(int errorCode, int timeRemain, String brief);
    }

    /**
     * Answers at once with no minutes (reason 0) for a user without a membership; a member's
     * remaining minutes come from the payment server.
     */
    public static void check(Context context, String fromNumber, Callback callback) {
        if (!isVip(context)) {
            callback.onResult(0, 0, "");
            return;
        }
        PremiumManager.getMinCallLength(context, fromNumber, callback::onResult);
    }

    public static boolean isVip(Context context) {
        return PremiumManager.isPremium(context);
    }
}
