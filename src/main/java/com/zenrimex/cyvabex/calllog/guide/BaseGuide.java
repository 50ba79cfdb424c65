/*
 * Shared base for the boot and settings guides. It supplies a fixed Tips title, Set button text, a
 * default priority of Integer.MAX_VALUE - 2 that subclasses may override, and an optional
 * push-support note.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import com.zenrimex.cyvabex.App;
import com.cyvabex.R;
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
        return context.getString(R.string.Tips);
    }

    @Override
    public String getPositiveText()
    {
        return context.getString(R.string.Set);
    }

    /**
     * Returns the note with two leading newlines, or an empty string, so callers can append it
     * unconditionally.
     */
    String buildFcmDescription()
    {
        if (App.isCyvaBexMode() && !App.isPaidMode())
        {
            return "\n\n" + context.getString(R.string.fcm_supported_description, MtcDelegate.getAppName());
        }
        return "";
    }

    @Override
    public int getPriority()
    {
        return Integer.MAX_VALUE - 2;
    }
}
