/*
 * Reminder that leads the user to PrivacyActivity to block strangers. It extends CallLogGuide
 * directly, so it sets the Tips title itself and has no push note.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;
import android.content.Intent;

import com.cyvabex.R;
import com.zenrimex.cyvabex.settings.PrivacyActivity;

public class StrangerReminderGuide extends CallLogGuide
{
    public StrangerReminderGuide(Context context)
    {
        super(context);
    }

    @Override
    public String getTitle()
    {
        return context.getString(R.string.Tips);
    }

    @Override
    public String getMessage()
    {
        return context.getString(R.string.Stranger_dialog_message);
    }

    @Override
    public String getPositiveText()
    {
        return context.getString(R.string.block_strangers_text);
    }

    @Override
    public void openSettings()
    {
        // Starts PrivacyActivity with the stored context directly rather than through
        // SocialLauncher.
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }

    @Override
    public int getPriority()
    {
        // Integer.MAX_VALUE - 1, the highest value any guide here returns.
        return Integer.MAX_VALUE - 1;
    }

    @Override
    public String getKey()
    {
        return "StrangerReminder";
    }
}
