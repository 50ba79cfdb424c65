/*
 * Connects the fragment's fields to views in its layout and routes clicks to its handlers. The
 * constructor looks up each required view by id in source and casts it to the field's type. For
 * the four clickable views it also installs a debouncing click listener that calls the matching
 * fragment method, and it keeps the view so the listener can be removed later. unbind reverses
 * this: it drops the target, nulls every bound field and detaches the listeners. A second call to
 * unbind throws.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.cyvabex.R;

public class BaseCyvaBexIdFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private BaseCyvaBexIdFragment target;

  /**
   * These four clickable views are kept only so unbind can detach their listeners.
   */
  private View btnNextView;

  private View btnShowPasswordView;

  private View tvForgotPasswordView;

  private View tvLoginOptionView;

  public BaseCyvaBexIdFragment_ViewBinding(final BaseCyvaBexIdFragment target, View source) {
    this.target = target;

    // The description text names the field for the error raised when the id is absent or has the
    // wrong type.
    target.mEtId = Utils.findRequiredViewAsType(source, R.id.et_id, "field 'mEtId'", EditText.class);
    View view;
    // One lookup serves both the field and the click handler, so the description names both of
    // them.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'doLogin'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", LoadingButton.class);
    btnNextView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap calls doLogin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogin();
      }
    });
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mTvIdResult = Utils.findRequiredViewAsType(source, R.id.tv_id_result, "field 'mTvIdResult'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_show_password, "field 'mBtnShowPassword' and method 'onShowPassword'");
    target.mBtnShowPassword = Utils.castView(view, R.id.btn_show_password, "field 'mBtnShowPassword'", ImageButton.class);
    btnShowPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only this handler receives the clicked view, which onShowPassword uses to flip the
        // toggle's selected state.
        target.onShowPassword(p0);
      }
    });
    target.mCbTermsPrivacy = Utils.findRequiredViewAsType(source, R.id.cb_terms_privacy, "field 'mCbTermsPrivacy'", CheckBox.class);
    // Bound as a plain View, so no cast is needed.
    target.mViewTermsPrivacy = Utils.findRequiredView(source, R.id.ll_terms_privacy, "field 'mViewTermsPrivacy'");
    target.mTvTermsPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_terms_privacy, "field 'mTvTermsPrivacy'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_forgot_password, "field 'mTvForgotPassword' and method 'doForgotpassword'");
    target.mTvForgotPassword = Utils.castView(view, R.id.tv_forgot_password, "field 'mTvForgotPassword'", TextView.class);
    tvForgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doForgotpassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_option, "field 'mTvLoginOption' and method 'doLoginOption'");
    target.mTvLoginOption = Utils.castView(view, R.id.tv_login_option, "field 'mTvLoginOption'", TextView.class);
    tvLoginOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLoginOption();
      }
    });
  }

  @CallSuper
  public void unbind() {
    BaseCyvaBexIdFragment target = this.target;
    // The target is taken into a local and checked first, so a second call fails before touching
    // any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtId = null;
    target.mBtnNext = null;
    target.mEtPassword = null;
    target.mPbLoading = null;
    target.mTvIdResult = null;
    target.mBtnShowPassword = null;
    target.mCbTermsPrivacy = null;
    target.mViewTermsPrivacy = null;
    target.mTvTermsPrivacy = null;
    target.mTvForgotPassword = null;
    target.mTvLoginOption = null;

    // Removing each listener drops its reference to the fragment, and the stored view is then
    // released.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    btnShowPasswordView.setOnClickListener(null);
    btnShowPasswordView = null;
    tvForgotPasswordView.setOnClickListener(null);
    tvForgotPasswordView = null;
    tvLoginOptionView.setOnClickListener(null);
    tvLoginOptionView = null;
  }
}
