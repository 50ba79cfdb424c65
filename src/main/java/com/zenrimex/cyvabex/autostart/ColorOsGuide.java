/*
 * ColorOS variant: it detects the permission screen by trying one component and then another. When
 * the auto-start prompt is chosen, it posts an OppoBootGuide message after the shared flag is
 * written.
 */
package com.zenrimex.cyvabex.autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.calllog.guide.OppoBootGuide;
import com.cyvabex.ui.UiUtils;

public class ColorOsGuide extends OemGuide {

    @Override
    boolean isAutoStartRequired(Context context) {
        return UiUtils.canResolveIntent(context, colorOsPermissionIntent(context));
    }

    /**
     * Returns the first component if it resolves; otherwise it returns the second without checking
     * it. isAutoStartRequired then resolves that result, so true means one of the two components
     * exists.
     */
    public static Intent colorOsPermissionIntent(Context context) {
        Intent oppo = new Intent();
        oppo.setComponent(
                ComponentName.unflattenFromString("com.coloros.safecenter" +
                        "/com.coloros.privacypermissionsentry.PermissionTopActivity"));
        if (!UiUtils.canResolveIntent(context, oppo)) {
            oppo = new Intent();
            oppo.setComponent(
                    ComponentName.unflattenFromString("com.color.safecenter" +
                            "/.permission.PermissionTopActivity"));
        }
        return oppo;
    }

    @Override
    void markAutoStartClicked(Context context) {
        super.markAutoStartClicked(context);
        MessageManager.sendSystemGuide(new OppoBootGuide(context));
    }
}
