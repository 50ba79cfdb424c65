package com.zenrimex.cyvabex.googlelogin;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Process-wide single instance, reached only through getInstance().
 */
public class GoogleLoginHelper {

    /**
     * The holder class is loaded on the first getInstance() call, so INSTANCE is created lazily
     * and exactly once by class initialization.
     */
    private static class SingletonHolder {
        private static final GoogleLoginHelper INSTANCE = new GoogleLoginHelper();
    }

    public static GoogleLoginHelper getInstance() {
        return GoogleLoginHelper.SingletonHolder.INSTANCE;
    }

    public void startLoginForResult(Fragment fragment, int requestCode) {

    }

    public void signOut(Context context) {

    }

    public GoogleAccount parseResult(Intent data) {
        return null;
    }
}
