/*
 * Auto-launch guide whose message depends on the API level and always ends with a push-support
 * paragraph. Its button opens the intent from the autostart package's HuaweiBootGuide.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.zenrimex.cyvabex.App;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.SocialLauncher;

public class HuaweiBootGuide extends BaseGuide
{
    public HuaweiBootGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        // API 26 and later get the _O wording; earlier levels get the plain format.
        String message = AndroidVersion.isApi26OrLater() ?
                context.getString(R.string.Enable_huawei_auto_launch_description_format_O, MtcDelegate.getAppName()) :
                context.getString(R.string.Enable_huawei_auto_launch_description_format, MtcDelegate.getAppName());
        return message + buildPushDescription();
    }

    @Override
    public void openSettings()
    {
        // Fully qualified because that class has the same simple name as this one.
        SocialLauncher.startIntent(context, com.zenrimex.cyvabex.autostart.HuaweiBootGuide.huaweiBootIntent());
    }

    /**
     * Unlike BaseGuide.buildFcmDescription, this never returns empty: outside the
     * isCyvaBexMode-and-unpaid case it falls back to huawei_push_supported_description.
     */
    private String buildPushDescription()
    {
        if (App.isCyvaBexMode() && !App.isPaidMode())
        {
            return "\n\n" + context.getString(R.string.fcm_supported_description, MtcDelegate.getAppName());
        }
        return  "\n\n" + context.getString(R.string.huawei_push_supported_description, MtcDelegate.getAppName());
    }

    @Override
    public String getKey()
    {
        return "HuaweiBootManager";
    }
}
