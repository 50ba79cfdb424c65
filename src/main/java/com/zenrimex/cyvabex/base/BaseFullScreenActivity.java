/*
 * Base for full-screen screens. Window flags go on before the layout is inflated. Then a phone in
 * landscape gets the translucent status-bar layout and every other case gets the fullscreen
 * layout, with the subclass's content layout fitting system windows. requestFullScreen and
 * exitFullScreen switch between those two layouts later.
 */
package com.zenrimex.cyvabex.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.cyvabex.ui.UiUtils;

public abstract class BaseFullScreenActivity extends BaseActivity {

    protected abstract ViewGroup getContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which sets the content view.
        addWindowFlags();
        super.onCreate(savedInstanceState);
        if (isLandscapeOnPhone()) {
            StatusBarUtils.setTranslucentLayout(this);
        } else {
            StatusBarUtils.setFullscreenLayout(this);
        }
        // getContentLayout is called after view binding in super.onCreate and must not return
        // null.
        getContentLayout().setFitsSystemWindows(true);
    }

    protected boolean isLandscapeOnPhone() {
        return !UiUtils.isTablet(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True whenever the current orientation is portrait; otherwise true only on a tablet whose
     * requested value equals ORIENTATION_PORTRAIT.
     */
    protected boolean isOrientationAllowed(int requestedOrientation) {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || UiUtils.isTablet(this) && requestedOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // Lay out over the whole screen and show above the keyguard
    private void addWindowFlags() {
        final Window win = getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        winParams.flags |= bits;
        win.setAttributes(winParams);
    }

    public boolean requestFullScreen(boolean detachOrientionRequest) {
        // Unless detached from the orientation rule, the translucent layout is applied only on a
        // phone in landscape, and the return value says whether it was applied. exitFullScreen
        // mirrors this and refuses in that same case.
        if (!detachOrientionRequest && !isLandscapeOnPhone()) {
            return false;
        }
        StatusBarUtils.setTranslucentLayout(this);
        return true;
    }

    public boolean exitFullScreen(boolean detachOrientationRequest) {
        if (!detachOrientationRequest && isLandscapeOnPhone()){
            return false;
        }
        StatusBarUtils.setFullscreenLayout(this);
        return true;
    }
}
