/*
 * Fills BusinessLoginActivity's five view fields from a source view and makes the login button
 * call onBusinessLogin; unbind clears them all again.
 */
package com.zenrimex.cyvabex.business;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.zenrimex.meeting.R;

public class BusinessLoginActivity_ViewBinding implements Unbinder {
  private BusinessLoginActivity target;

  private View btnLoginView;

  /**
   * Each lookup throws, naming the field, when the id is absent or the view has another type, so a
   * layout missing one of these ids fails here.
   */
  public BusinessLoginActivity_ViewBinding(final BusinessLoginActivity target, View source) {
    this.target = target;

    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    target.textInputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.text_input_layout_password, "field 'textInputLayoutPassword'", TextInputLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etRouter = Utils.findRequiredViewAsType(source, R.id.et_router, "field 'etRouter'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onBusinessLogin'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", ProgressLoadingButton.class);
    btnLoginView = view;
    // The debouncing listener drops clicks that come in quick succession, so one tap starts one
    // login chain.
    btnLoginView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBusinessLogin();
      }
    });
  }

  @Override
  public void unbind() {
    BusinessLoginActivity target = this.target;
    // unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;
    target.textInputLayoutPassword = null;
    target.etPassword = null;
    target.etRouter = null;
    target.btnLogin = null;

    // The listener holds the activity, so it is removed along with the view reference.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
  }
}
