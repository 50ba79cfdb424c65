package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;
import android.text.TextUtils;

public class GuideFinder
{
    public static CallLogGuide findGuideByKey(Context context, String key)
    {
        // The candidate list is empty, so no key is ever matched.
        for (CallLogGuide guide : com.google.common.collect.Lists.newArrayList(new CallLogGuide[]{}))
        {
            if (TextUtils.equals(guide.getKey(), key))
            {
                return guide;
            }
        }
        return null;
    }
}
