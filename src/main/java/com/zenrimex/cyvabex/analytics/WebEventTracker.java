/*
 * Parses a JSON web tracking payload into a WebTrackBean and reports it under the given prefix
 * joined to the bean's event name.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.WebTrackBean;
import com.zenrimex.cyvabex.utils.Logger;

public class WebEventTracker {

    public static void trackWebEvent(Context context, String prefix, String json) {
        WebTrackBean trackBean = GsonUtils.fromJson(json, WebTrackBean.class);
        // A payload that fails to parse or is not valid is logged with its raw JSON and then
        // dropped.
        if (trackBean == null || !trackBean.isValid()) {
            Logger.error("WebTracker", "Can not track, " + json);
            return;
        }
        EventTracker.trackEventList(context, prefix + trackBean.getEventName(), trackBean.getKeyAndValues());
    }

}
