/*
 * Notification-settings guide whose button opens an animated illustration in WebViewActivity
 * rather than a settings screen. The image depends on RomChecker and, when isVivo is true, also on
 * the API level.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.RomChecker;

public class NewNotificationSettingsGuide extends BaseGuide
{
    public NewNotificationSettingsGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        return context.getString(R.string.enable_notification_settings_description, MtcDelegate.getAppName());
    }

    @Override
    public String getPositiveText()
    {
        return context.getString(R.string.view);
    }

    @Override
    public void openSettings()
    {
        String url;
        // Checks run in the order isOppo, isVivo, isXiaomi, and the first that is true picks the
        // image address.
        if (RomChecker.isOppo())
        {
            url = "https://media.example/ueditor/php/upload/image/20190920/1568965235593937.gif";
        }
        else if (RomChecker.isVivo())
        {
            // API 28 and up, API 26 to 27, and older levels each get their own image. The 28 check
            // comes first because isApi26OrLater is also true on API 28.
            url = AndroidVersion.isApi28OrLater() ?
                    "https://media.example/ueditor/php/upload/image/20190920/1568962969502531.gif" :
                    AndroidVersion.isApi26OrLater() ?
                            "https://media.example/ueditor/php/upload/image/20190920/1568962920252577.gif" :
                            "https://media.example/ueditor/php/upload/image/20190920/1568962945647290.gif";
        }
        else if (RomChecker.isXiaomi())
        {
            url = "https://media.example/ueditor/php/upload/image/20191120/1574240720856076.gif";
        }
        else
        {
            // Any other ROM gets nothing, so the button has no effect.
            return;
        }
        // A single space is passed as the page title.
        WebViewActivity.startWithTitle(context, context, url, " ");
    }

    @Override
    public int getPriority()
    {
        return Integer.MAX_VALUE - 5;
    }

    @Override
    public String getKey()
    {
        return "NewNotificationSettingsGuideImpl";
    }
}
