package com.zenrimex.cyvabex.ui.tab.discover;

import android.content.Context;

import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.view.SuperJsWebView;

/**
 * Common base of both discover tab variants; callers get an instance through create.
 */
public abstract class DiscoverBaseFragment extends BaseTabFragment {

    // Web-based discover page when the web view is available, native list otherwise
    public static DiscoverBaseFragment create(Context context) {
        return SuperJsWebView.isWebViewAvailable(context) ? new DiscoverWebFragment() : new DiscoverFragment();
    }
}
