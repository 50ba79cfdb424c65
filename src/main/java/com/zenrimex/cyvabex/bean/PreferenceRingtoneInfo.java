/*
 * Pairs one uriOrKey string with a channel id; the constructor takes both, setters can replace
 * either later, and neither is checked.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class PreferenceRingtoneInfo extends ProGuardImpl {
    /**
     * One string serves both forms, and nothing here records which form it holds.
     */
    private String uriOrKey;
    private String channelId;

    public PreferenceRingtoneInfo(String uriOrKey, String channelId) {
        this.uriOrKey = uriOrKey;
        this.channelId = channelId;
    }

    public String getUriOrKey() {
        return uriOrKey;
    }

    public void setUriOrKey(String uriOrKey) {
        this.uriOrKey = uriOrKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
