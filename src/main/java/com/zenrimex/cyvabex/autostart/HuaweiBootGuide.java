/*
 * Huawei variant: it needs both HMS availability and a resolvable boot-app manager action, then
 * posts the calllog HuaweiBootGuide message, a different class with the same simple name.
 */
package com.zenrimex.cyvabex.autostart;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.hmspush.HmsPushManager;
import com.zenrimex.cyvabex.im.MessageManager;
import com.cyvabex.ui.UiUtils;

public class HuaweiBootGuide extends OemGuide {

    @Override
    public boolean isAutoStartRequired(Context context) {
        // && short-circuits, so the intent is not resolved when HMS is unavailable.
        return HmsPushManager.isHmsAvailable(context) && UiUtils.canResolveIntent(context, huaweiBootIntent());
    }

    @Override
    public void markAutoStartClicked(Context context) {
        super.markAutoStartClicked(context);
        MessageManager.sendSystemGuide(new com.zenrimex.cyvabex.calllog.guide.HuaweiBootGuide(context));
    }

    /**
     * Matched only by action plus the DEFAULT category, with no package, so any app declaring that
     * action would make it resolve.
     */
    public static Intent huaweiBootIntent() {
        Intent huawei = new Intent();
        huawei.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
        huawei.addCategory(Intent.CATEGORY_DEFAULT);
        return huawei;
    }
}
