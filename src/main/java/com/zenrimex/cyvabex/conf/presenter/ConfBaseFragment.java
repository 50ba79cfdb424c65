/*
 * Base for conference fragments that keeps the conference, screen orientation and sizes, and a
 * grid column limit. onActivityCreated fills these, taking confInfo from the hosting ConfActivity
 * when not already set, and configuration changes reread the screen and pass it to
 * onConfStatusChanged for subclasses. Helpers hide the host's progress and background and check
 * whether the context is still alive.
 */
package com.zenrimex.cyvabex.conf.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.cyvabex.ui.UiUtils;

public abstract class ConfBaseFragment extends LazyLoadFragment {

    private int spanCount;
    protected int displayMode;
    protected ConfInfo confInfo;
    // Screen as last seen: portrait or not, its height and the status bar height, in pixels
    protected boolean portrait;
    protected int screenHeight;
    protected int statusBarHeight;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Columns that fit at 64dp each, e.g. a 1080 px wide screen at density 3 gives 1080 / 192
        // = 5, with integer division dropping the rest.
        spanCount = UiUtils.getScreenWidth(requireContext()) / DensityUtils.dpToPx(requireContext(), 64.0F);
        if (getActivity() != null && confInfo == null) {
            // The cast requires the host activity to be a ConfActivity.
            confInfo = ((ConfActivity) getActivity()).getConfInfo();
        }
        displayMode = StatusBarUtils.getTopInset(getActivity());
        readScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        readScreen();
        onConfStatusChanged(portrait, screenHeight);
    }

    private void readScreen() {
        // Any orientation other than landscape, including undefined, counts as portrait.
        portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        statusBarHeight = StatusBarUtils.getTopInset(getActivity());
    }

    /**
     * The screen turned; portrait and screenHeight tell how it is now.
     */
    public void onConfStatusChanged(boolean portrait, int screenHeight) {
        this.portrait = portrait;
        this.screenHeight = screenHeight;
    }

    /**
     * Videos show in a grid unless one participant is pinned to the full screen.
     */
    protected boolean isGridLayout() {
        return !ConfManager.getInstance().isSpeakerMode();
    }

    protected void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgress();
        }
    }

    protected void hideActivityBackground() {
        if (getActivity() instanceof ConfActivity) {
            ((ConfActivity) getActivity()).setBackgroundVisible(false);
        }
    }

    public boolean isUsable() {
        Context context = getContext();
        if (context == null) {
            context = App.getInstance();
        }
        // With no context at all this returns true.
        if (context == null) {
            return true;
        }
        return UiUtils.isContextAlive(context);
    }

    public int clampSpanCount(int count) {
        // Keeps count between 1 and the smaller of 6 and spanCount, e.g. 9 with spanCount 5 gives
        // 5 and 0 gives 1; when spanCount is 0, as before onActivityCreated, the result is 0.
        return Math.min(Math.max(count, 1), Math.min(6, spanCount));
    }

    public boolean onBackPressed() {
        return false;
    }
}
