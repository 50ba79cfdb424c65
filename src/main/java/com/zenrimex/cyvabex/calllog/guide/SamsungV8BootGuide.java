/*
 * Auto-launch guide whose wording is chosen by API level and whose button opens
 * SamsungSmCnGuide.samsungSmCnIntent.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.zenrimex.cyvabex.autostart.SamsungSmCnGuide;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.SocialLauncher;

public class SamsungV8BootGuide extends BaseGuide
{
    public SamsungV8BootGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        String appLabel = MtcDelegate.getAppName();
        String samsungManagerName = UiUtils.getAppLabel(context, "com.samsung.android.sm_cn");
        String description;
        // API 28 is tested first because isApi26OrLater is also true there. Example: API 27 fails
        // this test, passes the next one and gets the _v8_O text.
        if (AndroidVersion.isApi28OrLater())
        {
            description = context.getString(R.string.Enable_samsung_auto_launch_description_v8_P,
                    samsungManagerName, appLabel);
        }
        else if (AndroidVersion.isApi26OrLater())
        {
            // The _O and plain v8 strings take four arguments: the manager label twice, then the
            // app name twice. The _P string takes one of each.
            description = context.getString(R.string.Enable_samsung_auto_launch_description_v8_O,
                    samsungManagerName, samsungManagerName, appLabel, appLabel);
        }
        else
        {
            description = context.getString(R.string.Enable_samsung_auto_launch_description_v8,
                    samsungManagerName, samsungManagerName, appLabel, appLabel);
        }
        return description + buildFcmDescription();
    }

    @Override
    public void openSettings()
    {
        SocialLauncher.startIntent(context, SamsungSmCnGuide.samsungSmCnIntent());
    }

    @Override
    public String getKey()
    {
        return "SamsungV8BootManager";
    }
}
