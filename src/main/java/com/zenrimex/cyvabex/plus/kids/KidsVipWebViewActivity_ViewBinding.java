/*
 * Butter Knife binding for KidsVipWebViewActivity. The constructor looks up the web view and the
 * loading view by id inside the given root view and assigns them to the activity's fields, and
 * unbind sets those fields back to null.
 */
package com.zenrimex.cyvabex.plus.kids;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.SuperJsWebView;
import com.zenrimex.cyvabex.view.SuperLoadingView;

public class KidsVipWebViewActivity_ViewBinding implements Unbinder {
    private KidsVipWebViewActivity target;

    public KidsVipWebViewActivity_ViewBinding(KidsVipWebViewActivity target, View source) {
        this.target = target;

        target.mWebView = Utils.findRequiredViewAsType(source, R.id.bridgeWebView, "field 'mWebView'", SuperJsWebView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'mLoadingView'", SuperLoadingView.class);
    }

    @Override
    public void unbind() {
        KidsVipWebViewActivity target = this.target;
        // After the first unbind the target is null, so a second call throws instead of clearing
        // the fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mWebView = null;
        target.mLoadingView = null;
    }
}
