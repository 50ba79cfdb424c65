/*
 * Wires ScanQRActivity's views: the constructor looks up the toolbar and viewfinder by id, failing
 * if either is missing, and routes tv_my_qr_code clicks through a debouncing listener to
 * onMyQRCode. unbind clears these fields and the click listener.
 */
package com.zenrimex.cyvabex;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.zxing.view.ViewfinderView;
import com.cyvabex.R;

public class ScanQRActivity_ViewBinding implements Unbinder {
  private ScanQRActivity target;

  private View myQrCodeView;

  public ScanQRActivity_ViewBinding(final ScanQRActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mViewfinderView = Utils.findRequiredViewAsType(source, R.id.viewfinder_view, "field 'mViewfinderView'", ViewfinderView.class);
    view = Utils.findRequiredView(source, R.id.tv_my_qr_code, "method 'onMyQRCode'");
    myQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMyQRCode();
      }
    });
  }

  @Override
  public void unbind() {
    ScanQRActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mViewfinderView = null;

    myQrCodeView.setOnClickListener(null);
    myQrCodeView = null;
  }
}
