/*
 * Samsung variant whose screen is the dashboard action in the lool package. The flag is always
 * set, but the SamsungV7BootGuide message is posted only when the country code is CN.
 */
package com.zenrimex.cyvabex.autostart;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.calllog.guide.SamsungV7BootGuide;
import com.zenrimex.cyvabex.im.MessageManager;
import com.cyvabex.ui.UiUtils;

public class SamsungLoolGuide extends OemGuide {

    @Override
    public boolean isAutoStartRequired(Context context) {
        return UiUtils.canResolveIntent(context, samsungLoolIntent());
    }

    @Override
    public void markAutoStartClicked(Context context) {
        super.markAutoStartClicked(context);
        // Calling equalsIgnoreCase on the literal means a null country does not throw and is
        // treated as not CN.
        String country = UiUtils.getCountryCode(context);
        if (!"CN".equalsIgnoreCase(country)) {
            return;
        }
        MessageManager.sendSystemGuide(new SamsungV7BootGuide(context));
    }

    public static Intent samsungLoolIntent() {
        Intent samsung = new Intent();
        samsung.setPackage("com.samsung.android.lool");
        samsung.setAction("com.samsung.android.sm.ACTION_DASHBOARD");
        samsung.addCategory(Intent.CATEGORY_DEFAULT);
        return samsung;
    }
}
