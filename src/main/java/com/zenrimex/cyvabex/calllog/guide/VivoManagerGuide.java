/*
 * Manager guide that picks its wording with the same purviewIntent and API-level rules as
 * VivoBootGuide. It adds no push note and opens VivoGuide.screenLockIntent.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.zenrimex.cyvabex.autostart.VivoGuide;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.SocialLauncher;

public class VivoManagerGuide extends BaseGuide
{
    public VivoManagerGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        String message;
        // Order matters: the _v8 text needs both a resolvable purviewIntent and API 26 or later,
        // and _v9 is reached only on API 28 or later when that first test fails.
        if (UiUtils.canResolveIntent(context, VivoGuide.purviewIntent()) &&
                AndroidVersion.isApi26OrLater())
        {
            message = context.getString(R.string.Enable_vivo_manager_launch_description_v8, MtcDelegate.getAppName());
        }
        else if (AndroidVersion.isApi28OrLater())
        {
            message = context.getString(R.string.Enable_vivo_manager_launch_description_v9, MtcDelegate.getAppName());
        }
        else
        {
            message = context.getString(R.string.Enable_vivo_manager_launch_description, MtcDelegate.getAppName());
        }
        return message;
    }

    @Override
    public void openSettings()
    {
        SocialLauncher.startIntent(context, VivoGuide.screenLockIntent(context));
    }

    @Override
    public int getPriority()
    {
        // Integer.MAX_VALUE - 3, one step below BaseGuide's default.
        return Integer.MAX_VALUE - 3;
    }

    @Override
    public String getKey()
    {
        return "VivoManager";
    }
}
