/*
 * Manager guide with a fixed message and no push note that opens XiaomiGuideUtils.managerIntent.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.zenrimex.cyvabex.boot.XiaomiGuideUtils;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.utils.SocialLauncher;

public class XiaomiManagerGuide extends BaseGuide
{
    public XiaomiManagerGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        return context.getString(R.string.Enable_xiaomi_manager_launch_description, MtcDelegate.getAppName());
    }

    @Override
    public void openSettings()
    {
        SocialLauncher.startIntent(context, XiaomiGuideUtils.managerIntent(context));
    }

    @Override
    public int getPriority()
    {
        // Integer.MAX_VALUE - 3, like the other manager guides.
        return Integer.MAX_VALUE - 3;
    }

    @Override
    public String getKey()
    {
        // Returns an empty key, as MeizuManagerGuide does.
        return "";
    }
}
