/*
 * Binds the three ConfMoreFragment buttons and the lock label to views in the source layout.
 * Clicks on the dismiss layout are sent to onViewClicked through a debouncing listener, and the
 * other buttons get no listener here. unbind clears these fields and removes that listener, and it
 * may run only once.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

public class ConfMoreFragment_ViewBinding implements Unbinder {
  private ConfMoreFragment target;

  private View viewLayoutDismiss;

  public ConfMoreFragment_ViewBinding(final ConfMoreFragment target, View source) {
    this.target = target;

    View view;
    target.mFlipBtn = Utils.findRequiredViewAsType(source, R.id.conf_button_flip, "field 'mFlipBtn'", CircleButton.class);
    target.mLockBtn = Utils.findRequiredViewAsType(source, R.id.conf_lock_btn, "field 'mLockBtn'", CircleButton.class);
    target.mLockTxt = Utils.findRequiredViewAsType(source, R.id.conf_lock_txt, "field 'mLockTxt'", TextView.class);
    target.mScreenShareBtn = Utils.findRequiredViewAsType(source, R.id.conf_button_screen_share, "field 'mScreenShareBtn'", CircleButton.class);
    // The dismiss layout has no field in the fragment. It is kept only so that unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'onViewClicked'");
    viewLayoutDismiss = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ConfMoreFragment target = this.target;
    // target is cleared on the first call, so any later unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlipBtn = null;
    target.mLockBtn = null;
    target.mLockTxt = null;
    target.mScreenShareBtn = null;

    viewLayoutDismiss.setOnClickListener(null);
    viewLayoutDismiss = null;
  }
}
