/*
 * Maps a key string back to a guide object. It builds one of every listed guide with the given
 * context and returns the first whose getKey equals the key, or null if none does. A guide class
 * left out of this list can never be found.
 */
package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;
import android.text.TextUtils;

public class GuideFinder
{
    /**
     * Creates fifteen new guide objects on every call. If keys repeat, list order decides which
     * guide is returned.
     */
    public static CallLogGuide findGuideByKey(Context context, String key)
    {
        // Every guide the app posts as a system message, found again by the key stored as its content.
        for (CallLogGuide guide : com.google.common.collect.Lists.newArrayList(new CallLogGuide[]{
                new HuaweiBootGuide(context), new XiaomiBootGuide(context), new XiaomiManagerGuide(context),
                new MeizuManagerGuide(context), new OppoBootGuide(context), new VivoBootGuide(context),
                new VivoManagerGuide(context), new SamsungV6BootGuide(context), new SamsungV7BootGuide(context),
                new SamsungV8BootGuide(context), new SamsungV8P2BootGuide(context), new StrangerReminderGuide(context),
                new NotificationSettingsGuide(context), new NewNotificationSettingsGuide(context),
                new DrawOverlaysSettingsGuide(context)}))
        {
            // TextUtils.equals is null-safe and treats two nulls as equal.
            if (TextUtils.equals(guide.getKey(), key))
            {
                return guide;
            }
        }
        return null;
    }
}
