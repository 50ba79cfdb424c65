/*
 * Butter Knife binding for BridgeWebViewActivity. The constructor finds the web view, the toolbar
 * and the native banner ad container by id and assigns them to the activity's fields;
 * findRequiredViewAsType throws if a view is absent or of another type. unbind nulls all three
 * fields and throws if it is called a second time.
 */
package com.zenrimex.cyvabex.ui.web;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.SuperJsWebView;
import com.cyvabex.R;

public class BridgeWebViewActivity_ViewBinding implements Unbinder {
  private BridgeWebViewActivity target;

  public BridgeWebViewActivity_ViewBinding(BridgeWebViewActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(
        source, R.id.bridgeWebView, "field 'mWebView'", SuperJsWebView.class);
    target.toolbar = Utils.findRequiredViewAsType(
        source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.nativeBannerAdContainer = Utils.findRequiredViewAsType(
        source, R.id.native_banner_ad_container, "field 'nativeBannerAdContainer'",
        ViewGroup.class);
  }

  @Override
  public void unbind() {
    BridgeWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.toolbar = null;
    target.nativeBannerAdContainer = null;
  }
}
