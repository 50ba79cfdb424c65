/*
 * Immutable entry for one audio output choice, holding an icon resource id, a label and the audio
 * route it stands for, all set once in the constructor.
 */
package com.zenrimex.cyvabex.call.main;

import com.zenrimex.cyvabex.manager.AndroidAudioManager;

public class CallAudioItem {
    private int icon;
    
    private String text;
    
    /**
     * Only the route identifies the output; icon and text are display data bound by
     * CallAudioPopupAdapter.
     */
    private AndroidAudioManager.AudioInfo route;

    public CallAudioItem(int icon, String text, AndroidAudioManager.AudioInfo route) {
        this.icon = icon;
        this.text = text;
        this.route = route;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public AndroidAudioManager.AudioInfo getRoute() {
        return route;
    }
}
