/*
 * Vivo variant that takes part in both prompts: auto-start uses the background-startup screen and
 * the manager prompt uses the screen-locked-action screen. Each intent builder prefers the purview
 * tab activity when it resolves and otherwise falls back to its own component. Each mark method
 * sets the shared flag through super and then posts its own message.
 */
package com.zenrimex.cyvabex.autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.calllog.guide.VivoBootGuide;
import com.zenrimex.cyvabex.calllog.guide.VivoManagerGuide;
import com.zenrimex.cyvabex.im.MessageManager;
import com.cyvabex.ui.UiUtils;

public class VivoGuide extends OemGuide {

    @Override
    boolean isAutoStartRequired(Context context) {
        return UiUtils.canResolveIntent(context, backgroundStartupIntent(context));
    }

    @Override
    void markAutoStartClicked(Context context) {
        super.markAutoStartClicked(context);
        MessageManager.sendSystemGuide(new VivoBootGuide(context));
    }

    @Override
    boolean isManagerRequired(Context context) {
        // True when either the purview tab or, failing that, the screen-locked component resolves.
        return UiUtils.canResolveIntent(context, screenLockIntent(context));
    }

    @Override
    void markManagerClicked(Context context) {
        super.markManagerClicked(context);
        MessageManager.sendSystemGuide(new VivoManagerGuide(context));
    }

    /**
     * purviewIntent is built twice, once to test and once to return, and each call creates a new
     * Intent.
     */
    public static Intent screenLockIntent(Context context) {
        if (UiUtils.canResolveIntent(context, purviewIntent())) {
            return purviewIntent();
        }
        Intent vivo = new Intent();
        vivo.setComponent(ComponentName.unflattenFromString(
                "com.vivo.permissionmanager" +
                        "/.activity" +
                        ".ScreenLockedActionControlActivity"));
        return vivo;
    }

    /**
     * Same fallback as screenLockIntent, so on a device with the purview tab both prompts point at
     * that one screen.
     */
    public static Intent backgroundStartupIntent(Context context) {
        if (UiUtils.canResolveIntent(context, purviewIntent())) {
            return purviewIntent();
        }
        Intent vivo = new Intent();
        vivo.setComponent(ComponentName.unflattenFromString(
                "com.vivo.permissionmanager" +
                        "/.activity" +
                        ".BgStartUpManagerActivity"));
        return vivo;
    }

    /**
     * Explicit component in com.vivo.permissionmanager; unflattenFromString expands the leading
     * dot in the class part to that package name.
     */
    public static Intent purviewIntent() {
        Intent vivo = new Intent();
        ComponentName comp = ComponentName.unflattenFromString(
                "com.vivo.permissionmanager" +
                        "/.activity" +
                        ".PurviewTabActivity");
        vivo.setComponent(comp);
        return vivo;
    }
}
