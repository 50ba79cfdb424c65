/*
 * ButterKnife binding for SuperJsWebView. The constructor looks up three required child views by
 * id in source and assigns them to the target's fields. unbind clears those fields and drops the
 * target, so it can run only once.
 */
package com.zenrimex.cyvabex.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class SuperJsWebView_ViewBinding implements Unbinder {
  private SuperJsWebView target;

  public SuperJsWebView_ViewBinding(SuperJsWebView target, View source) {
    this.target = target;

    // The quoted field name is used in the exception message if a view is missing or has the wrong
    // type.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", SuperLoadingView.class);
    target.tvLoadFail = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvLoadFail'", TextView.class);
    target.btnReload = Utils.findRequiredViewAsType(source, R.id.btnReload, "field 'btnReload'", Button.class);
  }

  @Override
  public void unbind() {
    SuperJsWebView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.tvLoadFail = null;
    target.btnReload = null;
  }
}
