package com.zenrimex.cyvabex.utils;

import android.content.Context;

import com.cyvabex.R;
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

    /**
     * The notice that the member memberName now owns the group groupName.
     */
    public static String buildOwnerChangedText(Context context, String groupId, String groupName,
                                               String uid, String memberName) {
        return context.getString(R.string.group_owner_changed, memberName, groupName);
    }

    /**
     * The notice for a new invitation permission of the group: 0 means the owner has to approve
     * invitations, any other value means he no longer has to.
     */
    public static String buildPermissionChangedText(Context context, String groupId, String groupName,
                                                    int permission) {
        return context.getString(permission == 0 ? R.string.group_invite_approval_on
                : R.string.group_invite_approval_off, groupName);
    }
}
