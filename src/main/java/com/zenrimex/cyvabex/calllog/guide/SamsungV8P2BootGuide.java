/*
 * Auto-launch guide that sends the user to the app's own settings screen via
 * Permissions.openAppSettings instead of a manager app. Its message takes only the app name,
 * followed by the optional push note.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.zenrimex.cyvabex.Permissions;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;

public class SamsungV8P2BootGuide extends BaseGuide
{
    public SamsungV8P2BootGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        String appLabel = MtcDelegate.getAppName();
        return context.getString(R.string.Enable_samsung_auto_launch_description_v8_P2, appLabel) +
                buildFcmDescription();
    }

    @Override
    public void openSettings()
    {
        Permissions.openAppSettings(context);
    }

    @Override
    public int getPriority()
    {
        // Integer.MAX_VALUE - 3, below BaseGuide's default.
        return Integer.MAX_VALUE - 3;
    }

    @Override
    public String getKey()
    {
        return "SamsungV8P2BootManager";
    }
}
