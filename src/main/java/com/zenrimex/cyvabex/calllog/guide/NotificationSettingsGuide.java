/*
 * Notification-settings guide whose message text is chosen by API level and RomChecker. Its button
 * opens the intent built by NotificationSettingsHelper.createNotificationSettingsIntent.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.cyvabex.R;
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
        // API 26 and up use the _v8 strings, which take the app name and the Messages label.
        // isMeizu devices skip this branch at any API level. Example: an isMeizu device on API 28
        // fails this test and gets Enable_meizu_notification_settings_description.
        if (AndroidVersion.isApi26OrLater() && !RomChecker.isMeizu())
        {
            if (RomChecker.isVivo())
            {
                resId = R.string.Enable_vivo_notification_settings_description_v8;
            }
            else if (RomChecker.isOppo())
            {
                resId = R.string.Enable_oppo_notification_settings_description_v8;
            }
            else if (RomChecker.isHuawei())
            {
                resId = R.string.Enable_huawei_notification_settings_description_v8;
            }
            else
            {
                // Any ROM not matched above, including an unrecognised one, gets the Enable_xiaomi
                // _v8 string.
                resId = R.string.Enable_xiaomi_notification_settings_description_v8;
            }
            return context.getString(resId,
                    MtcDelegate.getAppName(), context.getString(R.string.Messages));
        }

        // Reached below API 26 or when isMeizu is true; these strings take only the app name.
        if (RomChecker.isVivo())
        {
            resId = R.string.Enable_vivo_notification_settings_description;
        }
        else if (RomChecker.isOppo())
        {
            resId = R.string.Enable_oppo_notification_settings_description;
        }
        else if (RomChecker.isMeizu())
        {
            resId = R.string.Enable_meizu_notification_settings_description;
        }
        else if (RomChecker.isHuawei())
        {
            resId = R.string.Enable_huawei_notification_settings_description;
        }
        else
        {
            resId = R.string.Enable_xiaomi_notification_settings_description;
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
        // Sits between the Integer.MAX_VALUE - 3 guides and NewNotificationSettingsGuide's
        // Integer.MAX_VALUE - 5.
        return Integer.MAX_VALUE - 4;
    }

    @Override
    public String getKey()
    {
        return "NotificationSettingsGuideImpl";
    }
}
