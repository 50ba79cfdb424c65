/*
 * Encodes the signed-in profile's uid as a short Hashids string salted with "shareQRCode"; an
 * empty uid or one that will not parse as a long yields an empty string.
 */
package com.zenrimex.cyvabex.share2;

import android.text.TextUtils;

import com.zenrimex.cyvabex.profile.ProfileManager;

public class QrCodeHelper {

    public static String buildShareQrCode() {
        org.hashids.Hashids shareQRCode = new org.hashids.Hashids("shareQRCode");
        String uid = ProfileManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        try {
            // Underscores are removed before parsing, so a uid of "12_34" is encoded as the number
            // 1234.
            return shareQRCode.encode(Long.parseLong(uid.replace("_", "")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
