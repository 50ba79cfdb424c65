package com.zenrimex.cyvabex;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.model.VersionManager;
import com.zenrimex.cyvabex.profile.JTProfileManager;

/**
 * The red dots of the meeting user centre: one on the avatar menu while a newer version is not yet
 * read, one on settings while the profile has no nickname.
 */
public class RedDotHelper {

    public static boolean shouldShowUserCenterRedDot(Context context) {
        String newVersion = VersionManager.getNewVersion(context);
        return newVersion != null && !VersionManager.isVersionRead(newVersion);
    }

    public static boolean shouldShowSettingsRedDot(Context context) {
        return TextUtils.isEmpty(JTProfileManager.getInstance(context).getNickName());
    }
}
