/*
 * Wires VerifyPhoneActivity's annotated fields to views found under the source view, and routes
 * clicks on the continue button to onContinue. unbind clears those fields and the click listener,
 * and it can run only once because it nulls target.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class VerifyPhoneActivity_ViewBinding implements Unbinder {
  private VerifyPhoneActivity target;

  private View btnContinueView;

  public VerifyPhoneActivity_ViewBinding(final VerifyPhoneActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw when the id is missing or the view has another type.
    target.mETCountryCode = Utils.findRequiredViewAsType(source, R.id.et_country_code, "field 'mETCountryCode'", EditText.class);
    target.mETPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mETPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'mBtnNext' and method 'onContinue'");
    target.mBtnNext = Utils.castView(view, R.id.btn_continue, "field 'mBtnNext'", TextView.class);
    btnContinueView = view;
    // The debouncing listener ignores rapid repeat clicks, so onContinue is not re-entered from
    // one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinue();
      }
    });
  }

  @Override
  public void unbind() {
    VerifyPhoneActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mETCountryCode = null;
    target.mETPhone = null;
    target.mBtnNext = null;
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
  }
}
