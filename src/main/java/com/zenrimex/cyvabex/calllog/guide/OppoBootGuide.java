/*
 * Auto-launch guide that opens ColorOsGuide.colorOsPermissionIntent. Its message always ends with
 * a push-support paragraph, and its priority stays at BaseGuide's default.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.autostart.ColorOsGuide;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.utils.SocialLauncher;

public class OppoBootGuide extends BaseGuide
{
    public OppoBootGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        return context.getString(R.string.Enable_oppo_auto_launch_description, MtcDelegate.getAppName()) +
                buildPushDescription();
    }

    @Override
    public void openSettings()
    {
        SocialLauncher.startIntent(context, ColorOsGuide.colorOsPermissionIntent(context));
    }

    /**
     * Never empty: outside the isCyvaBexMode-and-unpaid case it falls back to
     * oppo_push_supported_description, unlike BaseGuide.buildFcmDescription.
     */
    private String buildPushDescription()
    {
        if (App.isCyvaBexMode() && !App.isPaidMode())
        {
            return "\n\n" + context.getString(R.string.fcm_supported_description, MtcDelegate.getAppName());
        }
        return  "\n\n" + context.getString(R.string.oppo_push_supported_description, MtcDelegate.getAppName());
    }

    @Override
    public String getKey()
    {
        return "OppoBootManager";
    }
}
