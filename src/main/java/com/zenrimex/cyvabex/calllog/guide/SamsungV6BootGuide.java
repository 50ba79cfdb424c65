/*
 * Auto-launch guide that names the device's manager app by its installed label and opens
 * SamsungSmartManagerGuide.samsungDashboardIntent.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.zenrimex.cyvabex.autostart.SamsungSmartManagerGuide;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;
import com.zenrimex.cyvabex.utils.SocialLauncher;

public class SamsungV6BootGuide extends BaseGuide
{
    public SamsungV6BootGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        // The label comes from the package named in the string. The format takes that label first
        // and the app name second, and the optional push note follows.
        String samsungManagerName = UiUtils.getAppLabel(context, "com.samsung.android.sm");
        return context.getString(R.string.Enable_samsung_auto_launch_description_v6,
                samsungManagerName, MtcDelegate.getAppName()) + buildFcmDescription();
    }

    @Override
    public void openSettings()
    {
        SocialLauncher.startIntent(context, SamsungSmartManagerGuide.samsungDashboardIntent());
    }

    @Override
    public String getKey()
    {
        return "SamsungV6BootManager";
    }
}
