/*
 * Connects MyQRActivity's invite and scan image views to its fields and click handlers, and clears
 * those links on unbind. The constructor looks up each required view in the source view and stores
 * it both in the activity field and in a private field. It then attaches a debounced listener that
 * calls onInvite or onScanQRcode.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class MyQRActivity_ViewBinding implements Unbinder {
  private MyQRActivity target;

  private View viewInvite;

  private View viewScan;

  public MyQRActivity_ViewBinding(final MyQRActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the quoted text names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_invite, "field 'mIvInvite' and method 'onInvite'");
    target.mIvInvite = Utils.castView(view, R.id.iv_invite, "field 'mIvInvite'", ImageView.class);
    viewInvite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInvite();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scan, "field 'mIvScan' and method 'onScanQRcode'");
    target.mIvScan = Utils.castView(view, R.id.iv_scan, "field 'mIvScan'", ImageView.class);
    viewScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanQRcode();
      }
    });
  }

    @Override
    public void unbind() {
        MyQRActivity target = this.target;
        // target is nulled on the first call, so a second unbind throws here instead of running
        // again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvInvite = null;
        target.mIvScan = null;

        viewInvite = null;
        viewScan = null;
    }
}
