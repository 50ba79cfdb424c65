/*
 * Guide that explains the draw-over-other-apps setting and opens it through
 * AppUtils.openDrawOverlaysSettings. Its button reads View instead of BaseGuide's Set.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.cyvabex.R;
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
        return context.getString(R.string.enable_draw_overlays_settings_description, MtcDelegate.getAppName());
    }

    @Override
    public String getPositiveText()
    {
        return context.getString(R.string.view);
    }

    @Override
    public void openSettings()
    {
        AppUtils.openDrawOverlaysSettings(context);
    }

    /**
     * Integer.MAX_VALUE - 6, the lowest value any guide here returns.
     */
    @Override
    public int getPriority()
    {
        return Integer.MAX_VALUE - 6;
    }

    /**
     * GuideFinder compares against this exact string, so changing it stops existing keys from
     * resolving.
     */
    @Override
    public String getKey()
    {
        return "DrawOverlaysSettingsGuideImpl";
    }
}
