/*
 * Binds DiscoverWebFragment's SuperJsWebView and SwipeRefreshLayout from the inflated layout,
 * after the base class has bound the shared tab views. Both fields must be bound before
 * onViewCreated, which sets up the refresh layout and the RxBus filters that use the web view.
 */
package com.zenrimex.cyvabex.ui.tab.discover;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.zenrimex.cyvabex.view.SuperJsWebView;
import com.cyvabex.R;

public class DiscoverWebFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private DiscoverWebFragment target;

    public DiscoverWebFragment_ViewBinding(DiscoverWebFragment target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredViewAsType fails at once if the layout has no bridgeWebView or that view is
        // not a SuperJsWebView.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.bridgeWebView, "field 'mWebView'",
                SuperJsWebView.class);
        // The refresh layout is required in the same way; setupRefresh uses it without a null
        // check.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'",
                SwipeRefreshLayout.class);
    }
}
