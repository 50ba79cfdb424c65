/*
 * Built like SamsungV6BootGuide, but with a different manager package, the _v7 wording and
 * SamsungLoolGuide.samsungLoolIntent.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.zenrimex.cyvabex.autostart.SamsungLoolGuide;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;
import com.zenrimex.cyvabex.utils.SocialLauncher;

public class SamsungV7BootGuide extends BaseGuide
{
    public SamsungV7BootGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        // The format takes the label first and the app name second. buildFcmDescription adds text
        // only in the isCyvaBexMode-and-unpaid case.
        String samsungManagerName = UiUtils.getAppLabel(context, "com.samsung.android.lool");
        return context.getString(R.string.Enable_samsung_auto_launch_description_v7,
                samsungManagerName, MtcDelegate.getAppName()) + buildFcmDescription();
    }

    @Override
    public void openSettings()
    {
        SocialLauncher.startIntent(context, SamsungLoolGuide.samsungLoolIntent());
    }

    @Override
    public String getKey()
    {
        return "SamsungV7BootManager";
    }
}
