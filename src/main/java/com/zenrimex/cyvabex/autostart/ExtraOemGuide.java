package com.zenrimex.cyvabex.autostart;

import android.content.Context;

import com.zenrimex.cyvabex.boot.MeizuGuideUtils;
import com.zenrimex.cyvabex.calllog.guide.MeizuManagerGuide;
import com.zenrimex.cyvabex.im.MessageManager;
import com.cyvabex.ui.UiUtils;

/**
 * The Meizu security centre has no auto-start list to guide to, only the app's permission page.
 */
public class ExtraOemGuide extends OemGuide {

    @Override
    boolean isAutoStartRequired(Context context) {
        return false;
    }

    @Override
    boolean isManagerRequired(Context context) {
        return UiUtils.canResolveIntent(context, MeizuGuideUtils.managerIntent(context));
    }

    @Override
    void markManagerClicked(Context context) {
        super.markManagerClicked(context);
        MessageManager.sendSystemGuide(new MeizuManagerGuide(context));
    }
}
