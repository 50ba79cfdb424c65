/*
 * Binds OutCallCreditDialog's four views and its two click handlers, and undoes this in unbind().
 * The close icon and the top-up button each need both a field and a listener, so each is found
 * once with findRequiredView and then cast to its type. The flag and the credit text only need
 * fields.
 */
package com.zenrimex.cyvabex.plus;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class OutCallCreditDialog_ViewBinding implements Unbinder {
  private OutCallCreditDialog target;

  private View viewClose;

  private View viewTopUp;

  public OutCallCreditDialog_ViewBinding(final OutCallCreditDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onDismiss'");
    target.mIvClose = Utils.castView(view, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    viewClose = view;
    // Debounced, so rapid repeat taps trigger one dismiss or one top-up.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDismiss();
      }
    });
    target.mIvFlag = Utils.findRequiredViewAsType(source, R.id.iv_flag, "field 'mIvFlag'", ImageView.class);
    target.mTvCallCredit = Utils.findRequiredViewAsType(source, R.id.tv_out_call_credit, "field 'mTvCallCredit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_top_up, "field 'mBtnTopup' and method 'onTopup'");
    target.mBtnTopup = Utils.castView(view, R.id.btn_top_up, "field 'mBtnTopup'", Button.class);
    viewTopUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTopup();
      }
    });
  }

  @Override
  public void unbind() {
    OutCallCreditDialog target = this.target;
    // Unbinding twice throws, since the first call nulls target; afterwards the dialog's view
    // fields are null and the two views hold no listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;
    target.mIvFlag = null;
    target.mTvCallCredit = null;
    target.mBtnTopup = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
    viewTopUp.setOnClickListener(null);
    viewTopUp = null;
  }
}
