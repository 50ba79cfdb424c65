package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.cyvabex.AppResources.AppStrings;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.settings.NotificationSettingsHelper;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.RomChecker;
import com.zenrimex.cyvabex.utils.SocialLauncher;

public class NotificationSettingsGuide extends BaseGuide
{
    public NotificationSettingsGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        int resId;
        if (AndroidVersion.isApi26OrLater() && !RomChecker.isMeizu())
        {
            if (RomChecker.isVivo())
            {
                resId = AppStrings.Enable_vivo_notification_settings_description_v8;
            }
            else if (RomChecker.isOppo())
            {
                resId = AppStrings.Enable_oppo_notification_settings_description_v8;
            }
            else if (RomChecker.isHuawei())
            {
                resId = AppStrings.Enable_huawei_notification_settings_description_v8;
            }
            else
            {
                resId = AppStrings.Enable_xiaomi_notification_settings_description_v8;
            }
            return context.getString(resId,
                    MtcDelegate.getAppName(), context.getString(AppStrings.Messages));
        }

        if (RomChecker.isVivo())
        {
            resId = AppStrings.Enable_vivo_notification_settings_description;
        }
        else if (RomChecker.isOppo())
        {
            resId = AppStrings.Enable_oppo_notification_settings_description;
        }
        else if (RomChecker.isMeizu())
        {
            resId = AppStrings.Enable_meizu_notification_settings_description;
        }
        else if (RomChecker.isHuawei())
        {
            resId = AppStrings.Enable_huawei_notification_settings_description;
        }
        else
        {
            resId = AppStrings.Enable_xiaomi_notification_settings_description;
        }
        return context.getString(resId, MtcDelegate.getAppName());
    }

    @Override
    public void openSettings()
    {
        SocialLauncher.startIntent(context, NotificationSettingsHelper.createNotificationSettingsIntent(context));
    }

    @Override
    public int getPriority()
    {
        return Integer.MAX_VALUE - 4;
    }

    @Override
    public String getKey()
    {
        return "NotificationSettingsGuideImpl";
    }
}
