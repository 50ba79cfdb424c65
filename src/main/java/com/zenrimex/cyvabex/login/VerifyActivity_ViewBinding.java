/*
 * Binds VerifyActivity's four fields to views found in the layout and routes clicks on three of
 * them to help(), next() and resend(). unbind() clears the fields and its own view references.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;

public class VerifyActivity_ViewBinding implements Unbinder {
  private VerifyActivity target;

  private View notReceiveCodeView;

  private View nextButtonView;

  private View resendView;

  public VerifyActivity_ViewBinding(VerifyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.txt_not_receive_code, "field 'mTvNotReceiveCode' and method 'help'");
    target.mTvNotReceiveCode = Utils.castView(view, R.id.txt_not_receive_code, "field 'mTvNotReceiveCode'", TextView.class);
    notReceiveCodeView = view;
    // DebouncingOnClickListener drops a second click that arrives in quick succession, so a double
    // tap does not call help() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.help();
      }
    });
    target.mETVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'mETVerificationCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'next'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", LoadingButton.class);
    nextButtonView = view;
    // The same debouncing keeps a double tap from sending two verify requests through next().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_resend, "field 'mTVResend' and method 'resend'");
    target.mTVResend = Utils.castView(view, R.id.tv_resend, "field 'mTVResend'", TextView.class);
    resendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resend();
      }
    });
  }

    @Override
    public void unbind() {
        VerifyActivity target = this.target;
        // target is nulled right after this check, so a second unbind() throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvNotReceiveCode = null;
        target.mETVerificationCode = null;
        target.mBtnNext = null;
        target.mTVResend = null;

        notReceiveCodeView = null;
        nextButtonView = null;
        resendView = null;
    }
}
