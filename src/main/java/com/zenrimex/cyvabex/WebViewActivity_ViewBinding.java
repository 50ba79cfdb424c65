/*
 * Looks up the web view and progress bar in source and assigns them to WebViewActivity's fields,
 * failing if either id is missing or has the wrong type. No listeners are attached. unbind nulls
 * both fields and the stored target.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.SuperJsWebView;
import com.cyvabex.R;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
        this.target = target;

        target.mWebView = Utils.findRequiredViewAsType(source, R.id.bridgeWebView, "field 'mWebView'", SuperJsWebView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first makes a second unbind throw instead of running again.
        this.target = null;

        target.mWebView = null;
        target.mProgressBar = null;
    }
}
