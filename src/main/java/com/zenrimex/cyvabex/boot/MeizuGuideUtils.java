package com.zenrimex.cyvabex.boot;

import android.content.Context;
import android.content.Intent;

/**
 * Settings screen of the Meizu security centre that the call log guide opens.
 */
public class MeizuGuideUtils {

    /**
     * The permission page of this app.
     */
    public static Intent managerIntent(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", context.getPackageName());
        return intent;
    }
}
