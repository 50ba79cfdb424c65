package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.cyvabex.AppResources.AppStrings;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.utils.AppUtils;

public class DrawOverlaysSettingsGuide extends BaseGuide
{
    public DrawOverlaysSettingsGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        return context.getString(AppStrings.enable_draw_overlays_settings_description, MtcDelegate.getAppName());
    }

    @Override
    public String getPositiveText()
    {
        return context.getString(AppStrings.view);
    }

    @Override
    public void openSettings()
    {
        AppUtils.openDrawOverlaysSettings(context);
    }

    @Override
    public int getPriority()
    {
        return Integer.MAX_VALUE - 6;
    }

    @Override
    public String getKey()
    {
        return "DrawOverlaysSettingsGuideImpl";
    }
}
