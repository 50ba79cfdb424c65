package com.zenrimex.cyvabex.utils;

import android.content.Context;

import com.cyvabex.ui.DisplayNames;
import com.cyvabex.ui.UiUtils;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import zalroren.model.GetQRCodeBody;

/**
 * Builds the texts and request bodies the group screens send.
 */
public class NotificationTextHelper {

    /**
     * The request for a group's invitation link, asked for by the signed-in user.
     */
    public static GetQRCodeBody buildQrCodeBody(Context context, String groupId) {
        return new GetQRCodeBody(GetQRCodeBody.TYPE_GROUP,
                groupId,
                JTProfileManager.getInstance(context).getUid(),
                context.getPackageName(),
                DisplayNames.getDeviceId(),
                UiUtils.getVersionCode(context),
                DeviceUtils.getPlatform(),
                DeviceUtils.isChina());
    }
}
