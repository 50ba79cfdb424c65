package com.zenrimex.cyvabex.calllog.guide;

import android.content.Context;
import android.text.TextUtils;

public class GuideFinder
{
    public static CallLogGuide findGuideByKey(Context context, String key)
    {
        // The candidate list is empty, so no key is ever matched.
        for (CallLogGuide guide : com.b.a.a.a_2.a(new CallLogGuide[]{}))
        {
            if (TextUtils.equals(guide.getKey(), key))
            {
                return guide;
            }
        }
        return null;
    }
}
