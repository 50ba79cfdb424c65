package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.cyvabex.R;

/**
 * A tip the system account posts into the message list (a type 13 log whose content is the key):
 * what to set up on this phone, and the settings screen that does it.
 */
public abstract class CallLogGuide
{
    protected final Context context;

    CallLogGuide(Context context)
    {
        this.context = context;
    }

    public abstract String getTitle();

    public abstract String getMessage();

    public abstract String getPositiveText();

    public abstract void openSettings();

    /**
     * Higher first when several guides apply.
     */
    public abstract int getPriority();

    /**
     * Stored as the content of the guide's message, and found again by GuideFinder.
     */
    public abstract String getKey();

    public String getContent()
    {
        return getKey();
    }

    /**
     * The message id the guide's system message is stored under; the same for every post of one
     * guide.
     */
    public int getMsgId()
    {
        return getKey().hashCode() & Integer.MAX_VALUE;
    }

    /**
     * The preview line of the guide's message.
     */
    public String getText()
    {
        return getMessage();
    }

    public String getSummary()
    {
        return getMessage();
    }

    public String getClickText()
    {
        return getPositiveText();
    }

    /**
     * Asks the user with the guide's dialog; the positive button opens the settings screen.
     */
    public void show()
    {
        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setMessage(getMessage())
                .setPositiveButton(getPositiveText(), (dialog, which) -> openSettings())
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }
}
