/*
 * Guides the user through two Xiaomi security-centre settings. The first is the auto-start list;
 * the second is the app's permission page. Each step counts as needed only when its intent
 * resolves on the device, and marking it clicked posts a matching guide message.
 */
package com.zenrimex.cyvabex.autostart;

import android.content.Context;

import com.zenrimex.cyvabex.boot.XiaomiGuideUtils;
import com.zenrimex.cyvabex.calllog.guide.XiaomiBootGuide;
import com.zenrimex.cyvabex.calllog.guide.XiaomiManagerGuide;
import com.zenrimex.cyvabex.im.MessageManager;
import com.cyvabex.ui.UiUtils;

/**
 * The Xiaomi security centre: its auto-start list and the app's permission page, each guided
 * once.
 */
public class OtherOemGuide extends OemGuide {

    @Override
    boolean isAutoStartRequired(Context context) {
        // Needed only when UiUtils.canResolveIntent accepts the Xiaomi auto-start intent on this
        // device.
        return UiUtils.canResolveIntent(context, XiaomiGuideUtils.xiaomiBootIntent());
    }

    @Override
    void markAutoStartClicked(Context context) {
        // The base bookkeeping runs first, then the auto-start guide is posted through
        // MessageManager.
        super.markAutoStartClicked(context);
        MessageManager.sendSystemGuide(new XiaomiBootGuide(context));
    }

    @Override
    boolean isManagerRequired(Context context) {
        return UiUtils.canResolveIntent(context, XiaomiGuideUtils.managerIntent(context));
    }

    @Override
    void markManagerClicked(Context context) {
        // Same order as the auto-start step, but posts the permission-page guide instead.
        super.markManagerClicked(context);
        MessageManager.sendSystemGuide(new XiaomiManagerGuide(context));
    }
}
