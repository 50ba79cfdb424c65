package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.zenrimex.cyvabex.App;
import com.cyvabex.AppResources.AppStrings;
import com.cyvabex.ui.MtcDelegate;

public abstract class BaseGuide extends CallLogGuide
{
    BaseGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getTitle()
    {
        return context.getString(AppStrings.Tips);
    }

    @Override
    public String getPositiveText()
    {
        return context.getString(AppStrings.Set);
    }

    String buildFcmDescription()
    {
        if (App.isCyvaBexMode() && !App.isPaidMode())
        {
            return "\n\n" + context.getString(AppStrings.fcm_supported_description, MtcDelegate.getAppName());
        }
        return "";
    }

    @Override
    public int getPriority()
    {
        return Integer.MAX_VALUE - 2;
    }
}
