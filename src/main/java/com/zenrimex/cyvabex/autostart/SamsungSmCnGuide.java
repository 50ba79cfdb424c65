/*
 * Samsung variant keyed on an ACTION_MAIN intent in the sm_cn package. When chosen, it posts
 * SamsungV8BootGuide and, on API 28 or later, SamsungV8P2BootGuide as well.
 */
package com.zenrimex.cyvabex.autostart;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.calllog.guide.SamsungV8BootGuide;
import com.zenrimex.cyvabex.calllog.guide.SamsungV8P2BootGuide;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.cyvabex.ui.UiUtils;

public class SamsungSmCnGuide extends OemGuide {

    @Override
    public boolean isAutoStartRequired(Context context) {
        return UiUtils.canResolveIntent(context, samsungSmCnIntent());
    }

    @Override
    public void markAutoStartClicked(Context context) {
        super.markAutoStartClicked(context);
        MessageManager.sendSystemGuide(new SamsungV8BootGuide(context));
        // On API 28 and later both messages are posted, the V8 one first; earlier versions get
        // only the first.
        if (AndroidVersion.isApi28OrLater()) {
            MessageManager.sendSystemGuide(new SamsungV8P2BootGuide(context));
        }
    }

    /**
     * Identified only by package and ACTION_MAIN, with no category or component set.
     */
    public static Intent samsungSmCnIntent() {
        Intent samsung = new Intent();
        samsung.setPackage("com.samsung.android.sm_cn");
        samsung.setAction(Intent.ACTION_MAIN);
        return samsung;
    }
}
