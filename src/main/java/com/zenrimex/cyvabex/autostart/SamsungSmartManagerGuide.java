/*
 * Samsung variant that uses the dashboard action in the sm package and posts SamsungV6BootGuide
 * after the shared flag is written.
 */
package com.zenrimex.cyvabex.autostart;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.calllog.guide.SamsungV6BootGuide;
import com.cyvabex.ui.UiUtils;

public class SamsungSmartManagerGuide extends OemGuide {

    @Override
    public boolean isAutoStartRequired(Context context) {
        return UiUtils.canResolveIntent(context, samsungDashboardIntent());
    }

    @Override
    public void markAutoStartClicked(Context context) {
        super.markAutoStartClicked(context);
        MessageManager.sendSystemGuide(new SamsungV6BootGuide(context));
    }

    /**
     * Same action and category as the lool intent; only the package differs, so the two guides
     * detect different Samsung manager apps.
     */
    public static Intent samsungDashboardIntent() {
        Intent samsung = new Intent();
        samsung.setPackage("com.samsung.android.sm");
        samsung.setAction("com.samsung.android.sm.ACTION_DASHBOARD");
        samsung.addCategory(Intent.CATEGORY_DEFAULT);
        return samsung;
    }
}
