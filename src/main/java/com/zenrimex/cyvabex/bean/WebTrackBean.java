/*
 * Holds a tracking event name and a flat list of strings; isValid accepts it only when the name is
 * non-empty and the list is null or has an even length.
 */
package com.zenrimex.cyvabex.bean;

import android.text.TextUtils;

import com.zenrimex.cyvabex.ProGuardImpl;

import java.util.List;

public class WebTrackBean extends ProGuardImpl {
    private String eventName;
    private List<String> keyAndValues;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public List<String> getKeyAndValues() {
        return keyAndValues;
    }

    public void setKeyAndValues(List<String> keyAndValues) {
        this.keyAndValues = keyAndValues;
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        if (keyAndValues == null) {
            return true;
        }
        // The even-length check treats the list as key, value pairs: ["a", "1", "b"] has size 3
        // and fails, while an empty list has size 0 and passes.
        return keyAndValues.size() % 2 == 0;
    }

    @Override
    public String toString() {
        return "WebTrackBean{" +
                "eventName='" + eventName + '\'' +
                ", keyAndValues=" + keyAndValues +
                '}';
    }
}
